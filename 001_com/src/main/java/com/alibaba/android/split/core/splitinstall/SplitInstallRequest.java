/*
 * Works out the set of feature modules an install needs, and does nearly all of that work inside
 * the constructor. The builder collects module names and four kinds of class requests: service,
 * fragment, view and initial. For each request, the constructor looks up the owning feature and
 * its dependencies through the feature info query and registers the request with a
 * SplitInstallManager. If nothing is missing, it posts the class's instantiation to the main
 * thread; otherwise it queues the feature. Finally it merges in dependencies and drops names that
 * SplitInfoProvider cannot resolve.
 */
package com.alibaba.android.split.core.splitinstall;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.split.BeanFactory;
import com.alibaba.android.split.DefaultFeatureInfoQuery;
import com.alibaba.android.split.IFeatureInfoQuery;
import com.alibaba.android.split.SplitCompatHolder;
import com.alibaba.android.split.SplitIdGetterHolder;
import com.alibaba.android.split.SplitInfoProvider;
import com.alibaba.android.split.factory.ISplitManagerFactory;
import com.alibaba.android.split.instantiation.FragmentInstantiator;
import com.alibaba.android.split.instantiation.InitialInstantialtor;
import com.alibaba.android.split.instantiation.ServiceInstantiator;
import com.alibaba.android.split.instantiation.ViewInstantiator;
import com.alibaba.android.split.request.FragmentRequest;
import com.alibaba.android.split.request.InitialRequest;
import com.alibaba.android.split.request.ServiceRequest;
import com.alibaba.android.split.request.ViewRequest;
import com.alibaba.android.split.ui.IInstallDialogFactory;
import com.android.tools.ir.runtime.CrashDataMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Coordinates the loading of split neccessories
 */
public class SplitInstallRequest {

    /**
     * Looked up from BeanFactory in the constructor; the manager created from it there is used
     * only during construction and is not kept on the instance.
     */
    public ISplitManagerFactory splitManagerFactory;

    /**
     * Field initializers run before the constructor body, so all the lookups below can already use
     * this query.
     */
    public IFeatureInfoQuery featureInfoQuery = new DefaultFeatureInfoQuery();

    public static class Builder {
        /**
         * Raw list; duplicates are harmless because the constructor copies it into a HashSet.
         */
        public final List moduleNames = new ArrayList();

        public final List<ServiceRequest> serviceRequests = new ArrayList<>();

        public final List<FragmentRequest> fragmentRequests = new ArrayList<>();

        public final List<ViewRequest> viewRequests = new ArrayList<>();

        public final List<InitialRequest> initialRequests = new ArrayList<>();

        //default false
        public boolean show;

        public IInstallDialogFactory dialogFactory;

        /**
         * Private, so newBuilder is the only way to get a builder.
         */
        private Builder() {
        }

        public Builder addModule(String feature) {
            moduleNames.add(feature);
            return this;
        }

        public Builder addInitialRequest(InitialRequest initialRequest){
            initialRequests.add(initialRequest);
            return this;
        }

        public Builder addServiceRequest(ServiceRequest serviceRequest){
            serviceRequests.add(serviceRequest);
            return this;
        }

        public Builder addFragmentRequest(FragmentRequest fragmentRequest){
            fragmentRequests.add(fragmentRequest);
            return this;
        }

        public Builder addViewRequest(ViewRequest viewRequest){
            viewRequests.add(viewRequest);
            return this;
        }

        public Builder showDialog(boolean show) {
            this.show = show;
            return this;
        }

        public Builder addFeatureInstallDialogFactory(IInstallDialogFactory dialogFactory){
            this.dialogFactory = dialogFactory;
            return this;
        }

        /**
         * Every lookup, registration and main-thread post happens during this call, not later.
         */
        public SplitInstallRequest build() {
            return new SplitInstallRequest(this);
        }
    }

    /**
     * Starts as the builder's names, gains the features of requests that still wait on missing ids
     * plus one level of dependencies, then loses every name SplitInfoProvider cannot provide.
     */
    public Set<String> moduleNames;

    private SplitInstallRequest(Builder builder) {
        ISplitManagerFactory splitManagerFactory = BeanFactory.getInstance(ISplitManagerFactory.class);
        this.splitManagerFactory = splitManagerFactory;

        SplitInstallManager splitInstallManager = null;

        // Prefers the context from the split file logic. If that chain throws for any reason, the
        // trace is printed and the manager is built from the application that CrashDataMonitor
        // holds.
        try{
            splitInstallManager = splitManagerFactory.create(SplitCompatHolder.get().getSplitFileLogic().getContext());
        }catch (Exception e){
            e.printStackTrace();
            splitInstallManager = splitManagerFactory.create(CrashDataMonitor.getInstance().getApplication());
        }

        // Copying into a HashSet removes duplicates and keeps later additions out of the builder's
        // list.
        moduleNames = new HashSet(builder.moduleNames);

        if (builder.serviceRequests.size() > 0) {
            for (final ServiceRequest serviceRequest : builder.serviceRequests) {
                // A service request whose class has no implementation mapping is skipped entirely:
                // it is not registered, not instantiated, and adds no module.
                if (featureInfoQuery.queryFeatureServiceImpl(serviceRequest.getClassName()) != null) {
                    // The request is pointed at the implementation class before it is registered,
                    // so the manager sees the resolved name.
                    serviceRequest.setServiceClassName(featureInfoQuery.queryFeatureServiceImpl(serviceRequest.getClassName()));
                    splitInstallManager.registerRequest(serviceRequest);
                    String featureName = featureInfoQuery.queryFeatureFromService(serviceRequest.getClassName());
                    final Set<String> features = new HashSet<>();
                    // features holds the owning feature plus its direct dependencies and stays
                    // empty when no feature is found.
                    if (!TextUtils.isEmpty(featureName)) {
                        features.add(featureName);
                        features.addAll(featureInfoQuery.queryFeatureDependency(featureName));
                    }
                    // An empty feature name means there is nothing to wait for, so the class is
                    // instantiated at once. Otherwise every name in features must already be in
                    // the SplitIdGetterHolder id set. Example: feature a depends on b and the ids
                    // are {a}, so this goes to the else branch and a is added to moduleNames.
                    if (TextUtils.isEmpty(featureName) || SplitIdGetterHolder.get().getIds().containsAll(features)) {
                        // Posted to the main looper, so instantiation runs on that thread and
                        // never inside this constructor.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceInstantiator serviceInstantiator = new ServiceInstantiator(serviceRequest);
                                serviceInstantiator.newInstance();
                            }
                        });
                    } else {
                        // Only the feature itself is queued here; its dependencies arrive with the
                        // dependency pass near the end.
                        serviceRequest.setFeatureName(featureName);
                        moduleNames.add(featureName);
                    }
                }
            }
        }

        if (builder.fragmentRequests.size() > 0) {
            for (final FragmentRequest fragmentRequest : builder.fragmentRequests) {
                // Unlike service requests, every fragment request is registered, whether or not a
                // feature is found.
                String featureName = featureInfoQuery.queryFeatureFromFragment(fragmentRequest.getClassName());
                splitInstallManager.registerRequest(fragmentRequest);
                final Set<String> features = new HashSet<>();
                if (!TextUtils.isEmpty(featureName)) {
                    features.add(featureName);
                    features.addAll(featureInfoQuery.queryFeatureDependency(featureName));
                }
                if (TextUtils.isEmpty(featureName) || SplitIdGetterHolder.get().getIds().containsAll(features)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentInstantiator fragmentInstantiator = new FragmentInstantiator(fragmentRequest);
                            fragmentInstantiator.newInstance();
                        }
                    });
                } else {
                    if (!TextUtils.isEmpty(featureName)) {
                        fragmentRequest.setFeatureName(featureName);
                        moduleNames.add(fragmentRequest.getFeatureName());
                    }
                }
            }
        }

        if (builder.viewRequests.size() > 0) {
            for (final ViewRequest viewRequest : builder.viewRequests) {
                // A view request that already names a feature is skipped: it is not registered,
                // not instantiated, and its feature is not added to moduleNames.
                if (TextUtils.isEmpty(viewRequest.getFeatureName())) {
                    splitInstallManager.registerRequest(viewRequest);
                    final String featureName = featureInfoQuery.queryFeatureFromView(viewRequest.getClassName());
                    final Set<String> features = new HashSet<>();
                    if (!TextUtils.isEmpty(featureName)) {
                        features.add(featureName);
                        features.addAll(featureInfoQuery.queryFeatureDependency(featureName));
                    }
                    if (TextUtils.isEmpty(featureName) || SplitIdGetterHolder.get().getIds().containsAll(features)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ViewInstantiator viewInstantiator = new ViewInstantiator(viewRequest);
                                viewInstantiator.newInstance();
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(featureName)) {
                            moduleNames.add(featureName);
                            viewRequest.setFeatureName(featureName);
                        }
                    }
                }
            }
        }

        if (builder.initialRequests.size() > 0) {
            for (final InitialRequest initialRequest : builder.initialRequests) {
                // Registered before the feature check, so even initial requests that already carry
                // a feature name are registered. Only those without one are looked up and then
                // either instantiated or queued.
                splitInstallManager.registerRequest(initialRequest);
                if (TextUtils.isEmpty(initialRequest.getFeatureName())) {
                    String featureName = featureInfoQuery.queryFeatureFromInitialName(initialRequest.getClassName());
                    final Set<String> features = new HashSet<>();
                    if (!TextUtils.isEmpty(featureName)) {
                        features.add(featureName);
                        features.addAll(featureInfoQuery.queryFeatureDependency(featureName));
                    }
                    if (TextUtils.isEmpty(featureName) || SplitIdGetterHolder.get().getIds().containsAll(features)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                InitialInstantialtor initialInstantiator = new InitialInstantialtor(initialRequest);
                                initialInstantiator.newInstance();
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(featureName)) {
                            moduleNames.add(featureName);
                            initialRequest.setFeatureName(featureName);
                        }
                    }
                }
            }
        }


        // Runs before the dependencies are merged and before unresolvable names are dropped.
        // Factories are therefore keyed by the features collected so far, which can include names
        // removed later, and never by dependencies added below.
        if (builder.show  && builder.dialogFactory != null){
            for (String moduleName : moduleNames){
                splitInstallManager.registerBlockDialogFactory(moduleName, builder.dialogFactory);
            }
        }

        List<String> moduleDependencies = new ArrayList<>();
        // Dependencies are collected in a separate list because adding to moduleNames while
        // iterating it would throw ConcurrentModificationException. Only one level is expanded:
        // dependencies of the added names are not looked up.
        for (String feature : moduleNames) {
            if (featureInfoQuery.queryFeatureDependency(feature) != null &&
                    featureInfoQuery.queryFeatureDependency(feature).size() > 0) {
                moduleDependencies.addAll(featureInfoQuery.queryFeatureDependency(feature));
            }
        }

        moduleNames.addAll(moduleDependencies);

        // Uses Iterator.remove because removing through the set during iteration would throw. Any
        // name without split info is dropped silently, whether it was requested directly or came
        // in as a dependency.
        Iterator<String> iterator = moduleNames.iterator();
        while (iterator.hasNext()) {
            String feature = iterator.next();
            if (BeanFactory.getInstance(SplitInfoProvider.class).provide(feature) == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns a copy, so callers can change it freely; its order follows HashSet iteration and is
     * unspecified.
     */
    public List<String> getModuleNames() {
        return new ArrayList<>(moduleNames);
    }

    @Override
    public String toString() {
        return String.format("SplitInstallRequest{modulesNames=%s}", new Object[]{moduleNames});
    }

    public static Builder newBuilder(){
        return new Builder();
    }
}
