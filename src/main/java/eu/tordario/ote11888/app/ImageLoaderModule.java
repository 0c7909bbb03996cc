/*
 * Guice module that sets up the Universal Image Loader singleton while the injector is built.
 * Images are cached in memory and on disk under MD5-derived file names, decoded as ARGB_8888 and
 * loaded on three threads, and each target view is reset before its load.
 */
package eu.tordario.ote11888.app;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.inject.Binder;
import com.google.inject.Module;

public class ImageLoaderModule implements Module {

  protected final android.app.Application application;

  public ImageLoaderModule(final android.app.Application application) {
    this.application = application;
  }

  /**
   * Registers no bindings with the binder. It only configures the loader obtained from
   * ImageLoader.getInstance() while the injector is built.
   */
  @Override
  public void configure(final Binder binder) {
    final DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .resetViewBeforeLoading()
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();

    final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(application)
        .threadPoolSize(3)
        .defaultDisplayImageOptions(options)
        .discCacheFileNameGenerator(new Md5FileNameGenerator());

    final ImageLoader imageLoader = ImageLoader.getInstance();
    // An already initialized loader is destroyed first, so each build of the injector applies this
    // configuration instead of keeping an earlier one.
    if (imageLoader.isInited()) {
      imageLoader.destroy();
    }
    imageLoader.init(config.build());
  }

}
