package eu.tordario.ote11888.app;

import android.graphics.Bitmap;

import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.b.f;
import com.a.a.b.h;
import com.google.inject.Binder;
import com.google.inject.Module;

public class ImageLoaderModule implements Module {

  protected final android.app.Application application;

  public ImageLoaderModule(final android.app.Application application) {
    this.application = application;
  }

  /**
   * Registers no bindings with the binder. It only configures the loader obtained from f.a() while
   * the injector is built.
   */
  @Override
  public void configure(final Binder binder) {
    final d_2 options = new e_2()
        .b()
        .c()
        .a()
        .a(Bitmap.Config.ARGB_8888)
        .d();

    final h config = new h(application)
        .a(3)
        .a(options)
        .a(new com.a.a.a.a.b.c());

    final f imageLoader = f.a();
    if (imageLoader.b()) {
      imageLoader.f();
    }
    imageLoader.a(config.a());
  }

}
