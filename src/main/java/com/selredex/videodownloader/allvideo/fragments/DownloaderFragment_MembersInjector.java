/*
 * Fills a DownloaderFragment's SharedPreferences field from a Dagger Provider. create or the
 * constructor keeps the provider, and injectMembers asks it for a value on each call and stores
 * that value through injectSharedPreferences, which can also be called directly with a ready
 * instance.
 */
package com.selredex.videodownloader.allvideo.fragments;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloaderFragment_MembersInjector implements MembersInjector<DownloaderFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public DownloaderFragment_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<DownloaderFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new DownloaderFragment_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(DownloaderFragment instance) {
    // Calls get on every injection, so whether fragments share one SharedPreferences depends on
    // how the provider is bound.
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(DownloaderFragment instance,
      SharedPreferences sharedPreferences) {
    // Assigning the package-private field directly requires this class to sit in the fragment's
    // package.
    instance.sharedPreferences = sharedPreferences;
  }
}
