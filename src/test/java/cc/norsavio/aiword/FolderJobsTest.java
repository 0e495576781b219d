package cc.norsavio.aiword;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.db.NorsavioFolder;
import cc.norsavio.aiword.activity.FolderDocsActivity;
import cc.norsavio.aiword.activity.FolderManagerActivity;
import cc.norsavio.aiword.activity.HomeActivity;

import static cc.norsavio.aiword.DocsFixtures.db;
import static cc.norsavio.aiword.DocsFixtures.enter;
import static cc.norsavio.aiword.DocsFixtures.idle;
import static cc.norsavio.aiword.DocsFixtures.menu;
import static cc.norsavio.aiword.DocsFixtures.row;
import static cc.norsavio.aiword.DocsFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Folder jobs of JOBS.md §10: FM1–FM6, FD1. */
public class FolderJobsTest extends JobsTestBase {

    /** Opens the folder screen from the Docs tab's folder icon (FM1). */
    static FolderManagerActivity manager(HomeActivity home) {
        home.docFragment.folderButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderManagerActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    static FolderManagerActivity open(Intent intent) {
        FolderManagerActivity m = Robolectric.buildActivity(FolderManagerActivity.class, intent).setup().get();
        idle(1500);
        return m;
    }

    static View folder(FolderManagerActivity m, String name) {
        RecyclerView list = m.findViewById(R.id.recyclerFolders);
        Screens.runUntil(() -> false, 300);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvFolder);
            if (name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void newFolder(FolderManagerActivity m, String name) {
        m.findViewById(cc.norsavio.viewlib.R.id.rlAppMore).performClick();
        idle(200);
        enter(name);
        idle(1000);
    }

    static FolderDocsActivity openFolder(FolderManagerActivity m, String name) {
        folder(m, name).findViewById(R.id.rlFolder).performClick();
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(FolderDocsActivity.class.getName(), intent.getComponent().getClassName());
        FolderDocsActivity f = Robolectric.buildActivity(FolderDocsActivity.class, intent).setup().get();
        idle(1500);
        return f;
    }

    static RecyclerView cloudList(FolderDocsActivity f) {
        return f.cloudDocFragment.getView().findViewById(R.id.recyclerDocs);
    }

    /** FM2, FM1: name rules (empty, system name, duplicate), then the created folders list from the server. */
    @Test
    public void createFoldersWithNameRules() {
        DocsFixtures.login();
        FolderManagerActivity m = manager(DocsFixtures.homeOnDocs());
        newFolder(m, " ");
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());
        newFolder(m, "回收站");
        assertEquals("系统文件名称不可用", ShadowToast.getTextOfLatestToast());
        newFolder(m, "项目");
        newFolder(m, "归档");
        assertNotNull(folder(m, "项目"));
        NorsavioFolder made = db().findFolderByName("项目");
        assertTrue(made.getCreateTime() > 1);
        newFolder(m, "项目");
        assertEquals("文件夹名称已存在", ShadowToast.getTextOfLatestToast());

        FolderManagerActivity again = manager(DocsFixtures.homeOnDocs());
        assertNotNull(folder(again, "根目录"));
        assertNotNull(folder(again, "项目"));
        assertNotNull(folder(again, "归档"));
    }

    /** FM3, FM4: rename (a taken name is refused), delete an empty folder; one with a doc stays. */
    @Test
    public void renameAndDeleteOnlyEmptyFolders() {
        DocsFixtures.login();
        HomeActivity home = DocsFixtures.homeOnDocs();
        FolderManagerActivity m = manager(home);
        newFolder(m, "项目");
        newFolder(m, "归档");
        FolderDocsActivity inside = openFolder(m, "项目");
        long doc = DocsFixtures.newNote(inside, inside.createButton);
        assertEquals(db().findFolderByName("项目").getId(), db().findDocById(doc).getPageCount());

        folder(m, "归档").findViewById(R.id.ibtnMore).performClick();
        idle(200);
        tap("重命名");
        enter("项目");
        assertEquals("文件夹名称已存在", ShadowToast.getTextOfLatestToast());
        folder(m, "归档").findViewById(R.id.ibtnMore).performClick();
        idle(200);
        tap("重命名");
        enter("旧档");
        assertTrue(Screens.runUntil(() -> db().findFolderByName("旧档") != null, 10000));
        assertNotNull(folder(m, "旧档"));

        folder(m, "项目").findViewById(R.id.ibtnMore).performClick();
        idle(200);
        tap("删除");
        tap("删除");
        assertEquals("此文件含有文档，不可删除", ShadowToast.getTextOfLatestToast());
        assertNotNull(db().findFolderByName("项目"));
        folder(m, "旧档").findViewById(R.id.ibtnMore).performClick();
        idle(200);
        tap("删除");
        tap("删除");
        assertTrue(Screens.runUntil(() -> db().findFolderByName("旧档") == null, 10000));

        FolderManagerActivity again = manager(home);
        assertNull(folder(again, "旧档"));
        assertNull(folder(again, "归档"));
        assertNotNull(folder(again, "项目"));
    }

    /** FM5, FD1, FM6: open a folder, create a doc in it, move a root doc into it and back to the root (server and DB). */
    @Test
    public void folderDocsAndMovingADocIn() {
        DocsFixtures.login();
        HomeActivity home = DocsFixtures.homeOnDocs();
        FolderManagerActivity m = manager(home);
        newFolder(m, "项目");
        long folderId = db().findFolderByName("项目").getId();
        FolderDocsActivity inside = openFolder(m, "项目");
        assertEquals(folderId, inside.folderId);
        long made = DocsFixtures.newNote(inside, inside.createButton);
        String madeName = DocsFixtures.saveToServer(made).getPath();
        assertNotNull(row(cloudList(inside), madeName));

        long root = DocsFixtures.newNote(home, home.docFragment.homeFab);
        String rootName = DocsFixtures.saveToServer(root).getPath();
        HomeActivity list = DocsFixtures.homeOnDocs();
        menu(DocsJobsTest.cloudList(list), rootName, "移至文件夹");
        Intent move = shadowOf(list).getNextStartedActivity();
        assertEquals(db().findDocById(root).getId().longValue(), move.getLongExtra("docId", 0));
        FolderManagerActivity picker = open(move);
        folder(picker, "项目").findViewById(R.id.rlFolder).performClick();
        idle(200);
        tap("确定");
        assertTrue(Screens.runUntil(() -> db().findDocById(root).getPageCount() == folderId, 10000));
        assertTrue(Screens.runUntil(picker::isFinishing, 3000));
        assertTrue(Screens.runUntil(() -> row(DocsJobsTest.cloudList(list), rootName) == null, 3000));

        // A fresh folder screen lists both from the server.
        FolderDocsActivity again = openFolder(manager(home), "项目");
        assertNotNull(row(cloudList(again), madeName));
        assertNotNull(row(cloudList(again), rootName));

        // Back to 根目录 from inside the folder: the root (folder 1), not the bin (folder 0).
        menu(cloudList(again), rootName, "移至文件夹");
        FolderManagerActivity back = open(shadowOf(again).getNextStartedActivity());
        folder(back, "根目录").findViewById(R.id.rlFolder).performClick();
        idle(200);
        tap("确定");
        assertTrue(Screens.runUntil(() -> db().findDocById(root).getPageCount() == 1, 10000));
        assertNotNull(row(DocsJobsTest.cloudList(DocsFixtures.homeOnDocs()), rootName));
        assertNull(row(cloudList(DocsJobsTest.bin(home)), rootName));
    }
}
