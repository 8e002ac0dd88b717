/*
 * Tests the analysis history screen against rows written straight into the history database, each
 * pointing at a real cache folder on disk. The first test opens a record, then walks through edit
 * mode. It covers select all, clearing, single picks, and deleting the picked row while waiting
 * for its folder to be removed in the background. It ends with navigating up, which leaves edit
 * mode before it closes the screen. The second test checks that an empty history hides the edit
 * control.
 */
package com.bralarex.zhuoshixiongwxhfds;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.bralarex.zhuoshixiongwxhfds.Activities.AccountSelectActivity;
import com.bralarex.zhuoshixiongwxhfds.Activities.AnalysisHistoryRecordActivity;
import com.bralarex.zhuoshixiongwxhfds.Data.AnalysisResultRecord;
import com.bralarex.zhuoshixiongwxhfds.Data.DataBase.AnalysisHistoryHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {
    /**
     * Inserts one history row whose cache, main database and thumbnail paths all point inside a
     * folder named after the record under work. It returns that folder so a test can see whether
     * deletion removed it; only the thumbnail subfolder is actually created.
     */
    private File record(String name) {
        File cache = new File(work, name);
        new File(cache, "iThmb").mkdirs();
        AnalysisHistoryHelper.Companion.getInstance(app).getWritableDatabase().execSQL(
                "INSERT INTO AnalysisHistory(name, size, cachePath, mainDB, iThmb) VALUES (?, '2KB', ?, ?, ?)",
                new Object[]{name, cache.getPath(), new File(cache, "main.db").getPath(), new File(cache, "iThmb").getPath()});
        return cache;
    }

    private static ListView list(AnalysisHistoryRecordActivity history) {
        return history.findViewById(R.id.analysis_history_infos_listview);
    }

    /**
     * A row counts as selected when its mark image was made from the chosen-icon drawable; each
     * row view is built afresh from the adapter, so this reads the adapter's current state.
     */
    private static List<Boolean> selection(AnalysisHistoryRecordActivity history) {
        ListView list = list(history);
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView mark = list.getAdapter().getView(i, null, list).findViewById(R.id.analysis_result_select_imgview);
            selected.add(shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.common_icon_choose_select);
        }
        return selected;
    }

    @Test
    public void historyListsOpensEditsSelectsAllAndDeletes() throws Exception {
        File first = record("2026/12/01  10:00:00");
        File second = record("2026/12/02  10:00:00");
        AnalysisHistoryRecordActivity history = launch(AnalysisHistoryRecordActivity.class);
        assertEquals(2, list(history).getAdapter().getCount());
        // Position 1 is the second record inserted, so the list keeps insertion order and the
        // opened intent carries that record.
        list(history).performItemClick(null, 1, 1);
        Intent open = nextStarted(AccountSelectActivity.class);
        assertEquals("2026/12/02  10:00:00", ((AnalysisResultRecord) open.getSerializableExtra("analysisRecord")).getName());

        history.findViewById(R.id.analysis_history_edit_textView).performClick();
        // Entering edit mode turns the same control's label into the cancel label.
        assertEquals("取消", text(history, R.id.analysis_history_edit_textView));
        View selectAll = history.findViewById(R.id.analysis_history_select_all_textView);
        selectAll.performClick();
        assertEquals(List.of(true, true), selection(history));
        // A second press with every row selected clears them all.
        selectAll.performClick();
        assertEquals(List.of(false, false), selection(history));
        list(history).performItemClick(null, 0, 0);
        assertEquals(List.of(true, false), selection(history));
        // Picking row 1 as well makes every row selected, so the next select-all press clears
        // them, just as when select-all made the selection.
        list(history).performItemClick(null, 1, 1);
        selectAll.performClick();
        assertEquals(List.of(false, false), selection(history));
        // Only the first record is picked, so delete should remove it alone.
        list(history).performItemClick(null, 0, 0);

        history.findViewById(R.id.history_delete_clickable).performClick();
        // Deleting leaves edit mode, as the restored label shows.
        assertEquals("编辑", text(history, R.id.analysis_history_edit_textView));
        assertEquals(1, list(history).getAdapter().getCount());
        // The folder is removed off the main thread, so the test polls for it; the other record's
        // folder must survive.
        waitFor(() -> !first.exists());
        assertTrue(second.exists());

        history.findViewById(R.id.analysis_history_edit_textView).performClick();
        // In edit mode, navigating up only leaves edit mode and keeps the screen with its one row;
        // the second press finishes it.
        history.onNavigateUp();
        assertFalse(history.isFinishing());
        assertEquals(1, list(history).getAdapter().getCount());
        history.onNavigateUp();
        assertTrue(history.isFinishing());
    }

    @Test
    public void emptyHistoryOffersNoEditing() {
        AnalysisHistoryRecordActivity history = launch(AnalysisHistoryRecordActivity.class);
        // With no rows the edit control is invisible rather than gone, so it still takes its place
        // in the layout.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.analysis_history_edit_textView).getVisibility());
        assertEquals(0, list(history).getAdapter().getCount());
    }
}
