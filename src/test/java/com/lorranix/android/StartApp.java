package com.lorranix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: runs the app on Robolectric against the server stand-in, from the start
 * activity to the home screen the login answer builds, prints what the home screen shows and
 * saves a picture of it to target/home.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Host, not app: the native runtime's JNI class table must be filled on this thread, not on AQuery's image thread.
        try (FileInputStream png = new FileInputStream("src/main/res/drawable/area.png")) {
            BitmapFactory.decodeFileDescriptor(png.getFD());
        }
        HomeActivity home = loaded(launchHome(true));
        View root = home.getWindow().getDecorView();
        System.out.println("Home screen " + home.getClass().getSimpleName() + " shows:");
        print(root, "  ");
        home.getClass().getMethod("openMenu", View.class).invoke(home, (Object) null);
        System.out.println("Its fly-out menu:");
        print(home.findViewById(com.lorranix.android.lib.R.id.leftDrawerScreen), "  ");
        home.getClass().getMethod("closeMenu", View.class).invoke(home, (Object) null);
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png");
    }

    /** Prints the text of every shown TextView, in screen order. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
