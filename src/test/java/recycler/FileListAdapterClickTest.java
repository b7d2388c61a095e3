/*
 * FileListAdapter rows must report a click, a long click and a click on their menu button to
 * OnItemClickListener, each with the row's adapter position. The listener tells the menu button
 * from the row by its view id. The RecyclerView is measured and laid out at exactly 480 by 800
 * pixels so it creates and binds child views for both files. Without that layout, getChildAt(1)
 * would have no row to return.
 */
package recycler;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.FileListAdapter;
import com.alravia.notewidgetold.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterClickTest {

    @Test
    public void rowsReportClicksLongClicksAndTheMenuButtonWithTheirPosition() {
        List<String> calls = new ArrayList<>();
        FileListAdapter adapter = new FileListAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                calls.add(view.getId() == R.id.file_image_button ? "menu " + position : "click " + position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                calls.add("long " + position);
            }
        });
        // The File objects are only names passed to the adapter; nothing is read from disk. Child
        // 1 is therefore the second row, at position 1.
        adapter.setFiles(List.of(new File("a.json"), new File("b.json")));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View second = list.getChildAt(1);
        second.performClick();
        second.performLongClick();
        second.findViewById(R.id.file_image_button).performClick();
        assertEquals(List.of("click 1", "long 1", "menu 1"), calls);
    }
}
