/*
 * Robolectric tests for two shared helpers. AlertDialogBuilder hands the tapped button view to
 * that button's callback and then closes the dialog. BaseListAdapter reports a tapped row's
 * position as it stands after an earlier removal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.editor.pro.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void dialogButtonsRunTheirCallbackAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setMessage(R.string.crash_dialog_text);
        builder.setNegativeButton(R.string.cancel_report, new ButtonCallback() {
            @Override
            public Object invoke(Object view) {
                clicks.add("no");
                return null;
            }
        });
        // The callback receives the clicked view; here it is the button, a TextView whose text is
        // its label.
        builder.setPositiveButton(R.string.sure_report, new ButtonCallback() {
            @Override
            public Object invoke(Object view) {
                clicks.add("yes " + ((TextView) view).getText());
                return null;
            }
        });
        builder.show();

        // The builder's own dialog is reached through Robolectric's record of the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the click, such as the dismissal.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the positive callback ran, and it saw the sure_report label, Send.
        assertEquals(Arrays.asList("yes Send"), clicks);
        assertFalse(builder.isShowing());
    }

    @Test
    public void aTappedRowReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass uses the context field inherited from BaseListAdapter.
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(activity, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            protected View onCreateView(int viewType) {
                return new TextView(context);
            }

            @Override
            public void bindItem(ViewHolder holder, int position, String item) {
                ((TextView) holder.getItemView()).setText(item);
            }
        };
        final List<Integer> taps = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                taps.add(position);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying the list out by hand makes it create and bind its rows, so
        // getChildAt has views to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Removing a leaves b and c, and the second layout rebinds the rows to the new positions.
        adapter.removeItem(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child 1 is now c, which sits at position 1 after the removal.
        list.getChildAt(1).performClick();

        // The listener reports the current position 1, not c's old position 2.
        assertEquals(Arrays.asList(1), taps);
        assertEquals("c", adapter.getItem(1));
    }
}
