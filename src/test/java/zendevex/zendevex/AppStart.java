/*
 * Runs the app's launcher activity in a Robolectric sandbox with native graphics, prints its view
 * tree and, when the app.png system property names a file, saves a PNG of the window. main runs
 * the single test through JUnitCore so the class can be started as a program, printing each
 * failure's trace and exiting with 0 or 1. PhoneRunner turns the test environment's
 * content-provider installation on only while Robolectric sets the application up. start then
 * resolves the launch intent, brings the activity up and walks its decor view.
 */
package zendevex.zendevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import provider.Providers;

/**
 * The start: runs the app under Robolectric as a phone's home screen would (the launcher intent
 * of the manifest's MAIN/LAUNCHER activity), prints the view tree and, with -Dapp.png=FILE,
 * writes a screenshot.
 */
@RunWith(AppStart.PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  /**
   * Creates the manifest's content providers (androidx.startup's InitializationProvider among
   * them) before the application's onCreate, as a phone does; Robolectric leaves them out.
   */
  public static class PhoneRunner extends RobolectricTestRunner {
    public PhoneRunner(Class<?> testClass) throws InitializationError {
      super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
        throws Throwable {
      // Turned on just for super.beforeTest, which creates the application, so the manifest's
      // providers are installed during that setup; turned off right after it.
      installProviders(sandbox, true);
      super.beforeTest(sandbox, method, bootstrappedMethod);
      installProviders(sandbox, false);
    }

    private static void installProviders(Sandbox sandbox, boolean on) throws Exception {
      Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
      // Found by name through reflection on the environment's runtime class; if that class has no
      // setInstallContentProviders(boolean), getMethod throws NoSuchMethodException and the test
      // fails before its body runs.
      environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, on);
    }
  }

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(AppStart.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    Providers.register();
    Context context = RuntimeEnvironment.getApplication();
    // The intent for the manifest's MAIN/LAUNCHER activity; if there is no such activity it is
    // null, and the next line throws a NullPointerException.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start, postCreate, resume and visible, so its
    // window is attached before the tree is printed.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    View decor = activity.getWindow().getDecorView();
    print(decor, "");
    String png = System.getProperty("app.png", "");
    if (!png.isEmpty()) {
      // The bitmap has the decor's size; Bitmap.createBitmap throws IllegalArgumentException if
      // the width or height is zero.
      Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      try (OutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot: " + png);
    }
  }

  private static void print(View view, String indent) {
    String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    // One line per view, for example TextView #business_status [0,48-320,96] "", with bounds
    // relative to the parent and " (hidden)" for INVISIBLE or GONE.
    System.out.println(indent + view.getClass().getSimpleName() + id + " [" + view.getLeft() + ","
        + view.getTop() + "-" + view.getRight() + "," + view.getBottom() + "]"
        + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        // Each level down adds two spaces, so the indentation mirrors the tree's depth.
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
