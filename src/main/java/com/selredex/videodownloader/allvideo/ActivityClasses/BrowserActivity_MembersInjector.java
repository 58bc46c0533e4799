/*
 * Supplies BrowserActivity's sharedPreferences field through Dagger's MembersInjector contract.
 * create wraps a Provider, and injectMembers asks that provider for a value each time it injects
 * an activity. The static injectSharedPreferences assigns a given instance directly, so callers
 * holding a value can skip the provider.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrowserActivity_MembersInjector implements MembersInjector<BrowserActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public BrowserActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<BrowserActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new BrowserActivity_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(BrowserActivity instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(BrowserActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
