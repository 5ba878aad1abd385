/*
 * Checks under Robolectric that the app's packaged resources reach its code. The fingerprint
 * quick-tip layout inflates, its title view holds the text of its string resource, and its setup
 * view is found by id.
 */
package com.htc.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt packs are the ones the program sees: a layout inflates, its ids resolve. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void projectLayoutInflatesWithItsIds() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflating with a null parent returns the layout's own root, so the ids below are looked
        // up in that tree alone.
        View root = LayoutInflater.from(context).inflate(R.layout.fingerprint_quick_tip, null);

        TextView title = root.findViewById(R.id.quick_tip_title);
        assertNotNull(title);
        assertEquals(context.getString(R.string.fingerprint_quick_tip_title), title.getText().toString());
        assertNotNull(root.findViewById(R.id.quick_tip_setup));
    }
}
