/*
 * Builds SendStatusServer objects for Dagger injection. The two providers are stored at
 * construction, and each get() call takes a value from both and hands them to newInstance, which
 * calls the constructor.
 */
package com.example.radarpro.services.wireguard;

import com.example.radarpro.utils.Logger;
import com.example.radarpro.utils.UserManagerApp;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendStatusServer_Factory implements Factory<SendStatusServer> {
  private final Provider<UserManagerApp> userManagerProvider;

  private final Provider<Logger> logProvider;

  public SendStatusServer_Factory(Provider<UserManagerApp> userManagerProvider,
      Provider<Logger> logProvider) {
    this.userManagerProvider = userManagerProvider;
    this.logProvider = logProvider;
  }

  @Override
  public SendStatusServer get() {
    // Each call constructs a new SendStatusServer; whether its user manager and logger are shared
    // or fresh depends on the providers passed in.
    return newInstance(userManagerProvider.get(), logProvider.get());
  }

  public static SendStatusServer_Factory create(Provider<UserManagerApp> userManagerProvider,
      Provider<Logger> logProvider) {
    return new SendStatusServer_Factory(userManagerProvider, logProvider);
  }

  /**
   * Takes ready values directly, without going through any provider.
   */
  public static SendStatusServer newInstance(UserManagerApp userManager, Logger log) {
    return new SendStatusServer(userManager, log);
  }
}
