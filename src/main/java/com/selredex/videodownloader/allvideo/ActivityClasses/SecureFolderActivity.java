package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.adapters.WhatsStatusAdapter;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.WhatsUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files moved to the hidden folder (Constants.hideFolderPath) and opens them in
 * ItemViewActivity.
 */
public class SecureFolderActivity extends AppCompatActivity {
    public static final String TAG = SecureFolderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_folder);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        ArrayList<WAStatusModel> files = new ArrayList<>();
        File[] allFiles = new File(Constants.hideFolderPath).listFiles();
        if (allFiles != null) {
            for (File file : allFiles) {
                if (file.isDirectory()) {
                    continue;
                }
                WAStatusModel model = new WAStatusModel();
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                model.setFileName(file.getName());
                model.setDate(WhatsUtils.getTimeAgo(file.lastModified()));
                model.setStatusType(String.valueOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)));
                model.setFilePath(file.getAbsolutePath());
                model.setFileSize(WhatsUtils.getHumanReadableSize(file.length(), this));
                model.setDestPath(file.getAbsolutePath());
                files.add(model);
            }
        }
        findViewById(R.id.txtNoItem).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new WhatsStatusAdapter(this, files, TAG, (context, model, who) -> {
            Intent intent = new Intent(this, ItemViewActivity.class);
            intent.putExtra(ItemViewActivity.INFO, model);
            intent.putExtra(ItemViewActivity.WHO, who);
            startActivity(intent);
        }));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
