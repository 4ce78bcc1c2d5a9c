/*
 * Wires a single AnalyticsStorage into analytics objects. build creates the component, initialize
 * wraps AnalyticsStorageFactory in a DoubleCheck provider, and each inject call passes that
 * provider's object to the matching MembersInjector. Because of the DoubleCheck wrapper, every
 * injection through one component receives the same storage object, while separate components each
 * make their own.
 */
package com.calletro.di.component;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.AnalyticsAgentUtil_MembersInjector;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.analytics.BaseAnalyticsAgent_MembersInjector;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.internal.DoubleCheck;

import modules.AnalyticsStorageFactory;
import modules.AnalyticsStorageModule;

import javax.inject.Provider;

public final class DaggerAnalyticsStorageComponent implements AnalyticsStorageComponent {
  public Provider<AnalyticsStorage> analyticsStorageProvider;

  public DaggerAnalyticsStorageComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static AnalyticsStorageComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final Builder builder) {
    this.analyticsStorageProvider = DoubleCheck.provider(AnalyticsStorageFactory.create(builder.analyticsStorageModule));
  }

  public final AnalyticsAgentUtil injectAnalyticsAgentUtil(AnalyticsAgentUtil instance) {
    // The storage is requested on each injection, but DoubleCheck returns the object it cached on
    // the first request.
    AnalyticsAgentUtil_MembersInjector.injectAnalyticsStorage(instance, analyticsStorageProvider.get());
    return instance;
  }

  public final BaseAnalyticsAgent injectBaseAnalyticsAgent(BaseAnalyticsAgent instance) {
    BaseAnalyticsAgent_MembersInjector.injectStorage(instance, analyticsStorageProvider.get());
    return instance;
  }

  @Override
  public void inject(AnalyticsAgentUtil analyticsAgentUtil) {
    injectAnalyticsAgentUtil(analyticsAgentUtil);
  }

  @Override
  public void inject(BaseAnalyticsAgent baseAnalyticsAgent) {
    injectBaseAnalyticsAgent(baseAnalyticsAgent);
  }

  public static final class Builder {
    public AnalyticsStorageModule analyticsStorageModule;

    public Builder() {
    }

    public AnalyticsStorageComponent build() {
      // A module left null, as it is unless the public field was assigned, is replaced by a
      // default AnalyticsStorageModule.
      if (analyticsStorageModule == null) {
        this.analyticsStorageModule = new AnalyticsStorageModule();
      }
      return new DaggerAnalyticsStorageComponent(this);
    }
  }
}
