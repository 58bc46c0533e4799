/*
 * Holds one media record as public mutable fields with no constructor or methods, so whatever
 * fills it assigns values directly. AdsApiInterface.getInstagramJson returns this type. Numeric
 * and list fields start at 0, false or null until set.
 */
package com.selredex.videodownloader.allvideo.models;

import java.util.ArrayList;

public class Item {
    public String client_cache_key;
    public int deleted_reason;
    public int filter_type;
    public int is_dash_eligible;
    /**
     * Typed Object, so the value keeps whatever runtime type the filler gave it, and readers must
     * check and cast it.
     */
    public Object featured_products_cta;
    public String id;
    public String organic_tracking_token;
    /**
     * Declared long, so it holds values beyond the int range of about 2.1 billion.
     */
    public long pk;
    public boolean has_audio;
    public double video_duration;
    public String code;
    public boolean like_and_view_counts_disabled;
    public boolean can_viewer_reshare;
    public int comment_count;
    public boolean can_viewer_save;
    public long device_timestamp;
    public boolean comment_likes_enabled;
    public String integrity_review_decision;
    public int media_type;
    public boolean is_in_profile_grid;
    public String inline_composer_display_condition;
    public boolean is_organic_product_tagging_eligible;
    public boolean can_see_insights_as_brand;
    public boolean hide_view_all_comment_entrypoint;
    public boolean caption_is_edited;
    public boolean comment_threading_enabled;
    public boolean profile_grid_control_enabled;
    public int view_count;
    public String video_dash_manifest;
    public int original_width;
    /**
     * Declared int rather than boolean, unlike the neighbouring flags, so it holds a number and
     * not true or false.
     */
    public int has_shared_to_fb;
    /**
     * Element type is Object, so entries carry no typed structure; the list stays null until
     * assigned.
     */
    public ArrayList<Object> preview_comments;
    public ArrayList<Object> comments;
    public ArrayList<Object> top_likers;
    public boolean photo_of_you;
    public boolean igtv_exists_in_viewer_series;
    public boolean can_view_more_preview_comments;
    public int max_num_visible_preview_comments;
    public boolean has_liked;
    public double video_subtitles_confidence;
    public ArrayList<Object> facepile_top_likers;
    public boolean has_more_comments;
    public int original_height;
    /**
     * Stored as int, so the largest value it can hold is 2,147,483,647.
     */
    public int taken_at;
    public int like_count;
    public String video_codec;
    public String title;
    public String video_subtitles_uri;
    public boolean is_paid_partnership;
    public boolean nearly_complete_copyright_match;
    public String product_type;
    public String commerciality_status;
    public boolean is_post_live;
    public boolean is_unified_video;
    public boolean is_visual_reply_commenter_notice_enabled;
    public int number_of_qualities;
    public boolean original_media_has_visual_reply_media;

}
