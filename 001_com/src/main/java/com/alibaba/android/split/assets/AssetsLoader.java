/*
 * Fluent builder that collects resource seeds and up to four result listeners, then hands itself
 * to an IAssetPackLoader obtained from BeanFactory, which does the loading. A caller creates it
 * with newInstance, chains addResSeed and the add*Listener methods, and calls load last. The
 * loader then reads the seeds, listeners and context back through the getters. Seeds are kept in a
 * HashSet, so a seed equal in type, name, url and md5 to one already added is stored only once.
 */
package com.alibaba.android.split.assets;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.split.BeanFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class AssetsLoader {

    /**
     * Resolved once per instance in the constructor; load delegates all of its work here.
     */
    public IAssetPackLoader mAssetPackLoader;

    /**
     * Deduplicated through ResourceSeed.equals and hashCode; in this class, only addResSeed adds
     * to it.
     */
    public Set<ResourceSeed> resourceSeeds ;

    /**
     * Each listener slot holds a single listener, so a later add call replaces the earlier
     * listener instead of adding a second one.
     */
    public DownloadSuccessListener downloadSuccessListener;

    public DownloadFailureListener downloadFailureListener;

    public InstallSuccessListener installSuccessListener;

    public InstallFailureListener installFailureListener;

    public Context context;

    public AssetsLoader(Context context){
        mAssetPackLoader = BeanFactory.getInstance(IAssetPackLoader.class);
        resourceSeeds = new HashSet<>();
        this.context = context;
    }

    public Set<ResourceSeed> getResourceSeeds() {
        return resourceSeeds;
    }

    public DownloadSuccessListener getDownloadSuccessListener() {
        return downloadSuccessListener;
    }

    public DownloadFailureListener getDownloadFailureListener() {
        return downloadFailureListener;
    }

    public InstallSuccessListener getInstallSuccessListener() {
        return installSuccessListener;
    }

    public InstallFailureListener getInstallFailureListener() {
        return installFailureListener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Source-retention marker with no members, dropped at compile time, so any int is accepted
     * wherever it annotates a type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResSource{
    }

    public static AssetsLoader newInstance(Context context){
        return new AssetsLoader(context);
    }

    /**
     * The seed is built before it is added, so an empty name or url throws
     * UnsupportedOperationException here and the set is left unchanged. No md5 is set on this
     * path, so seeds added this way have md5 null.
     */
    public AssetsLoader addResSeed(@ResSource int type, String name, String url){
        ResourceSeed resourceSeed = ResourceSeed.newBuilder()
                .addType(type)
                .addName(name)
                .addUrl(url)
                .build();
        resourceSeeds.add(resourceSeed);
        return this;
    }

    public AssetsLoader addDownloadSuccessListener(DownloadSuccessListener downloadSuccessListener){
        this.downloadSuccessListener = downloadSuccessListener;
        return this;
    }

    public AssetsLoader addDownloadFailureListener(DownloadFailureListener downloadFailureListener){
        this.downloadFailureListener = downloadFailureListener;
        return this;
    }

    public AssetsLoader addInstallSuccessListener(InstallSuccessListener installSuccessListener){
        this.installSuccessListener = installSuccessListener;
        return this;
    }

    public AssetsLoader addInstallFailureListener(InstallFailureListener installFailureListener){
        this.installFailureListener = installFailureListener;
        return this;
    }

    /**
     * Call this after the seeds and listeners are set, because the loader reads them from this
     * object; calling it again passes the same accumulated seeds.
     */
    public void load(){
        mAssetPackLoader.load(this);
    }

    /**
     * The two seed type values passed as addResSeed's type argument.
     */
    public static final int ASSETS = 0;
    public static final int RES = 1;

    public static class ResourceSeed{

        /**
         * Its fields are copied into the seed by build; type stays 0 (ASSETS) if it is never set.
         */
        public static class Builder{
            public int type;
            public String url;
            public String md5;
            public String name;

            public Builder addType(@ResSource int type){
                this.type = type;
                return this;
            }

            public Builder addUrl(String url){
                this.url = url;
                return this;
            }

            public Builder addMd5(String md5){
                this.md5 = md5;
                return this;
            }

            public Builder addName(String name){
                this.name = name;
                return this;
            }

            /**
             * Validates only name and url, and TextUtils.isEmpty treats an empty string the same
             * as null. md5 may remain null.
             */
            public ResourceSeed build(){
                if (TextUtils.isEmpty(name)){
                    throw new UnsupportedOperationException("res seed name can not be null");
                }

                if (TextUtils.isEmpty(url)){
                    throw new UnsupportedOperationException("res seed url can not be null");
                }

                return new ResourceSeed(type, name, url, md5);
            }
        }

        public int type;
        public String url;
        public String md5;
        public String name;

        /**
         * Private, so build with its checks is the only way to create a seed.
         */
        private ResourceSeed(int type, String name, String url, String md5){
            this.type = type;
            this.name = name;
            this.url = url;
            this.md5 = md5;
        }

        public static Builder newBuilder(){
            return new Builder();
        }

        /**
         * Seeds made through build have non-null name and url, so name.equals and url.equals
         * cannot meet null there; md5 alone goes through Objects.equals.
         */
        @Override
        public boolean equals(Object obj) {

            if (this == obj){
                return true;
            }

            // Compares getClass rather than using instanceof, so an instance of a subclass is
            // never equal to a plain seed.
            if (obj == null || getClass() != obj.getClass()){
                return false;
            }

            ResourceSeed seed = (ResourceSeed)obj;

            // md5 is optional and may be null
            if (type == seed.type && name.equals(seed.name) && url.equals(seed.url) && Objects.equals(md5, seed.md5)){
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, which keeps the HashSet
            // consistent. The fields are public and must not change after a seed is in
            // resourceSeeds, or later lookups will miss it.
            return Objects.hash(type, name, url, md5);
        }
    }

    /**
     * Download callbacks receive the seed's name and url. Install callbacks receive the name
     * together with an error code or a session state.
     */
    public interface DownloadFailureListener{
        void onFailure(String name, String url);
    }

    public interface DownloadSuccessListener{
        void onSuccess(String name, String url);
    }

    public interface InstallFailureListener{
        void onFailure(String name, int errorCode);
    }

    public interface InstallSuccessListener{
        void onSuccess(String name, int sessionState);
    }
}
