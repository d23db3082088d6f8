package app.garnera;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import app.garnera.di.GdprRepoModule;
import app.garnera.di.SharedModule;
import app.garnera.services.DeadManForegroundService_GeneratedInjector;
import app.garnera.services.DeadManWorker_HiltModule;
import app.garnera.services.SessionReminderWorker_HiltModule;
import app.garnera.services.WorkFactoryModule;
import app.garnera.ui.AppRootViewModel_HiltModules;
import app.garnera.ui.features.account.ChangeEmailViewModel_HiltModules;
import app.garnera.ui.features.account.ChangePasswordViewModel_HiltModules;
import app.garnera.ui.features.analytics.AnalyticsViewModel_HiltModules;
import app.garnera.ui.features.auth.AuthViewModel_HiltModules;
import app.garnera.ui.features.auth.ConsentOnboardingViewModel_HiltModules;
import app.garnera.ui.features.auth.ForgotPasswordViewModel_HiltModules;
import app.garnera.ui.features.bookings.BookingDetailViewModel_HiltModules;
import app.garnera.ui.features.bookings.BookingFlowViewModel_HiltModules;
import app.garnera.ui.features.bookings.BookingsViewModel_HiltModules;
import app.garnera.ui.features.buddies.BuddyViewModel_HiltModules;
import app.garnera.ui.features.consent.ConsentViewModel_HiltModules;
import app.garnera.ui.features.explore.ExploreViewModel_HiltModules;
import app.garnera.ui.features.explore.HostProfileViewModel_HiltModules;
import app.garnera.ui.features.gate.BiometricLockViewModel_HiltModules;
import app.garnera.ui.features.gate.FamilyGateViewModel_HiltModules;
import app.garnera.ui.features.home.HomeViewModel_HiltModules;
import app.garnera.ui.features.messages.ChatViewModel_HiltModules;
import app.garnera.ui.features.messages.MessagesViewModel_HiltModules;
import app.garnera.ui.features.onboarding.OnboardingProfileViewModel_HiltModules;
import app.garnera.ui.features.profile.ConsentManageViewModel_HiltModules;
import app.garnera.ui.features.profile.EditProfileViewModel_HiltModules;
import app.garnera.ui.features.profile.ProfileViewModel_HiltModules;
import app.garnera.ui.features.profile.SettingsViewModel_HiltModules;
import app.garnera.ui.features.reports.ReportSheetViewModel_HiltModules;
import app.garnera.ui.features.reviews.ReviewViewModel_HiltModules;
import app.garnera.ui.features.services.GestionPrestationsViewModel_HiltModules;
import app.garnera.ui.features.session.SessionEnCoursViewModel_HiltModules;
import app.garnera.ui.features.sos.SOSViewModel_HiltModules;
import app.garnera.ui.features.tip.TipViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

// @Generated by Hilt
public final class GarneraApplication_HiltComponents {

  private GarneraApplication_HiltComponents() {
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  abstract static class ViewModelCBuilderModule {
    @Binds
    abstract ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract static class ActivityRetainedCBuilderModule {
    @Binds
    abstract ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @Subcomponent(
      modules = {
          AnalyticsViewModel_HiltModules.KeyModule.class,
          AppRootViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BiometricLockViewModel_HiltModules.KeyModule.class,
          BookingDetailViewModel_HiltModules.KeyModule.class,
          BookingFlowViewModel_HiltModules.KeyModule.class,
          BookingsViewModel_HiltModules.KeyModule.class,
          BuddyViewModel_HiltModules.KeyModule.class,
          ChangeEmailViewModel_HiltModules.KeyModule.class,
          ChangePasswordViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          ConsentManageViewModel_HiltModules.KeyModule.class,
          ConsentOnboardingViewModel_HiltModules.KeyModule.class,
          ConsentViewModel_HiltModules.KeyModule.class,
          EditProfileViewModel_HiltModules.KeyModule.class,
          ExploreViewModel_HiltModules.KeyModule.class,
          FamilyGateViewModel_HiltModules.KeyModule.class,
          ForgotPasswordViewModel_HiltModules.KeyModule.class,
          GestionPrestationsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          HostProfileViewModel_HiltModules.KeyModule.class,
          MessagesViewModel_HiltModules.KeyModule.class,
          OnboardingProfileViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ReportSheetViewModel_HiltModules.KeyModule.class,
          ReviewViewModel_HiltModules.KeyModule.class,
          SOSViewModel_HiltModules.KeyModule.class,
          SessionEnCoursViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          TipViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  abstract static class ServiceCBuilderModule {
    @Binds
    abstract ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  abstract static class ViewCBuilderModule {
    @Binds
    abstract ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  abstract static class ActivityCBuilderModule {
    @Binds
    abstract ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @Subcomponent(
      modules = {
          AnalyticsViewModel_HiltModules.BindsModule.class,
          AppRootViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BiometricLockViewModel_HiltModules.BindsModule.class,
          BookingDetailViewModel_HiltModules.BindsModule.class,
          BookingFlowViewModel_HiltModules.BindsModule.class,
          BookingsViewModel_HiltModules.BindsModule.class,
          BuddyViewModel_HiltModules.BindsModule.class,
          ChangeEmailViewModel_HiltModules.BindsModule.class,
          ChangePasswordViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          ConsentManageViewModel_HiltModules.BindsModule.class,
          ConsentOnboardingViewModel_HiltModules.BindsModule.class,
          ConsentViewModel_HiltModules.BindsModule.class,
          EditProfileViewModel_HiltModules.BindsModule.class,
          ExploreViewModel_HiltModules.BindsModule.class,
          FamilyGateViewModel_HiltModules.BindsModule.class,
          ForgotPasswordViewModel_HiltModules.BindsModule.class,
          GestionPrestationsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          HostProfileViewModel_HiltModules.BindsModule.class,
          MessagesViewModel_HiltModules.BindsModule.class,
          OnboardingProfileViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ReportSheetViewModel_HiltModules.BindsModule.class,
          ReviewViewModel_HiltModules.BindsModule.class,
          SOSViewModel_HiltModules.BindsModule.class,
          SessionEnCoursViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          TipViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  abstract static class FragmentCBuilderModule {
    @Binds
    abstract FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract static class ViewWithFragmentCBuilderModule {
    @Binds
    abstract ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          DeadManWorker_HiltModule.class,
          GdprRepoModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          SessionReminderWorker_HiltModule.class,
          SharedModule.class,
          WorkFactoryModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements GarneraApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements DeadManForegroundService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
