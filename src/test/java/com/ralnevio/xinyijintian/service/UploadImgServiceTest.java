/*
 * Runs UploadImgService under Robolectric against a local BackendServer and checks what it
 * broadcasts, toasts and leaves in the app databases. Each test saves a task row and image rows
 * first, starts the service with the task as an extra, waits for a task broadcast, and then reads
 * the last broadcast item, the stored task status and the images still pending. As the assertions
 * show, status 2 on a task broadcast means published and 3 means failed. A published task's row is
 * deleted, while a failed one stays with status 3.
 */
package com.ralnevio.xinyijintian.service;

import static com.ralnevio.xinyijintian.TestSupport.app;
import static com.ralnevio.xinyijintian.TestSupport.await;
import static com.ralnevio.xinyijintian.TestSupport.localBroadcasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralnevio.xinyijintian.data.database.ImgUploadDB;
import com.ralnevio.xinyijintian.data.database.TaskInfoDB;
import com.ralnevio.xinyijintian.data.entity.TaskInfoEntity;
import com.ralnevio.xinyijintian.data.entity.UploadImgEntity;
import com.ralnevio.xinyijintian.data.entity.UploadItem;
import com.ralnevio.xinyijintian.stubs.BackendServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadImgServiceTest {

    /**
     * The service sends these local broadcast actions for the task and for each image. Each intent
     * carries its UploadItem under the action name plus "_DATA", and last() relies on that key.
     */
    private static final String ACTION_TASK = "com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK";
    private static final String ACTION_IMG = "com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer backend;
    private List<Intent> broadcasts;

    @Before
    public void setUp() throws Exception {
        // The backend is given port 0, and its port is read back into backend.url, which the
        // service's requests use. Files it receives are stored under the temporary "server"
        // folder, where the first test looks for them.
        backend = new BackendServer(0, folder.newFolder("server"));
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.getPort() + "/");
        // The list fills as the service sends broadcasts, and last() and the tests read it.
        broadcasts = localBroadcasts(ACTION_TASK, ACTION_IMG);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Saves a task with fixed ids 41/3 and type 2 so that image rows with record id 41 and type 2
     * belong to it. The refusal test passes an empty userId.
     */
    private static TaskInfoEntity task(String userId, int status) {
        TaskInfoEntity task = new TaskInfoEntity();
        task.setTaskId("41");
        task.setTaskSubId("3");
        task.setUserId(userId);
        task.setTasktype("2");
        task.setTaskStatus(status);
        TaskInfoDB.getInstance(app()).save(task);
        return task;
    }

    /**
     * Writes either a 300x200 PNG of pixels from Random(1), which gives the same bytes on every
     * run and compresses poorly, or a two-byte file that is not an image. It then saves an image
     * row that points at the file and at the server paths for the picture and its _s thumbnail.
     */
    private UploadImgEntity image(String name, boolean picture) throws Exception {
        File file = folder.newFile(name + ".png");
        if (picture) {
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(1);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            ImageIO.write(image, "png", file);
        } else {
            Files.write(file.toPath(), new byte[] { 'n', 'o' });
        }
        UploadImgEntity img = new UploadImgEntity();
        img.setRecordeId("41");
        img.setRecordeType("2");
        img.setLocalPic(file.getPath());
        img.setServerPicUrl("bbs/41/" + name + ".png");
        img.setServerThumbPicUrl("bbs/41/" + name + "_s.png");
        ImgUploadDB.getInstance(app()).save(img);
        return img;
    }

    /**
     * Puts the task under the extra key the service reads, then runs onCreate and onStartCommand
     * with flags 0 and start id 1.
     */
    private static ServiceController<UploadImgService> start(TaskInfoEntity task) {
        Intent intent = new Intent(app(), UploadImgService.class)
                .putExtra("com.ralnevio.xinyijintian.INTNET_PARAM_DATA_TASKID", task);
        return Robolectric.buildService(UploadImgService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Gives the UploadItem of the latest broadcast with that action, or null if none has arrived.
     * Tests poll it until the service reports a result.
     */
    private UploadItem last(String action) {
        UploadItem item = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) {
                item = (UploadItem) intent.getSerializableExtra(action + "_DATA");
            }
        }
        return item;
    }

    private int status(TaskInfoEntity task) {
        return TaskInfoDB.getInstance(app()).queryObjByTaskId(task.getTaskId(), task.getUserId(), task.getTasktype()).getTaskStatus();
    }

    @Test
    public void imagesUploadOneByOneThenThePostIsPublished() throws Exception {
        TaskInfoEntity task = task("7", 0);
        image("a", true);
        image("b", true);
        start(task);
        // Uploading finishes asynchronously, so the test waits for the task broadcast before
        // checking anything.
        await(() -> last(ACTION_TASK) != null);

        assertEquals(2, last(ACTION_TASK).getStatus());
        assertEquals("41", last(ACTION_TASK).getTaskId());
        assertEquals("发布成功,获得了5积分 10经验", ShadowToast.getTextOfLatestToast());
        // Each image broadcast with status 2 marks one finished image, so two images must report
        // leftcount 1 and then 0. Every status-1 broadcast must carry progress above zero, and at
        // least one broadcast must reach 100.
        int[] leftcount = new int[2];
        int progressed = 0;
        boolean full = false;
        for (Intent intent : broadcasts) {
            UploadItem item = (UploadItem) intent.getSerializableExtra(ACTION_IMG + "_DATA");
            if (item != null && item.getStatus() == 2) {
                leftcount[progressed++] = item.getLeftcount();
            }
            assertTrue(item == null || item.getStatus() != 1 || item.getProcess() > 0);
            full |= item != null && item.getProcess() == 100;
        }
        assertEquals(2, progressed);
        assertEquals(1, leftcount[0]);
        assertEquals(0, leftcount[1]);
        assertTrue(full);
        assertNull(TaskInfoDB.getInstance(app()).queryObjByTaskId("41", "7", "2"));
        assertTrue(ImgUploadDB.getInstance(app()).queryAllWithLoadFailureByTaskId("41", "2").isEmpty());
        // The picture is 300 wide, but the stored thumbnail must be BackendServer.THUMB_SIZE wide.
        // The full picture must also exist at its own server path.
        File thumb = new File(folder.getRoot(), "server/bbs/41/b_s.png");
        assertEquals(BackendServer.THUMB_SIZE, ImageIO.read(thumb).getWidth());
        assertTrue(new File(folder.getRoot(), "server/bbs/41/a.png").isFile());
    }

    @Test
    public void offlineTaskIsMarkedFailedAndNothingUploads() throws Exception {
        TaskInfoEntity task = task("7", 0);
        image("a", true);
        // With no active network the task fails at once, without any wait, and its image stays
        // pending.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(task);
        assertEquals(3, last(ACTION_TASK).getStatus());
        assertEquals(3, status(task));
        assertEquals(1, ImgUploadDB.getInstance(app()).queryAllWithLoadFailureByTaskId("41", "2").size());
    }

    @Test
    public void refusedImageFailsTheTaskAndStopsItsUploads() throws Exception {
        TaskInfoEntity task = task("7", 0);
        image("a", true);
        image("b", false);
        start(task);
        await(() -> last(ACTION_TASK) != null);
        assertEquals(3, last(ACTION_TASK).getStatus());
        assertEquals(3, status(task));
        List<UploadImgEntity> left = ImgUploadDB.getInstance(app()).queryAllWithLoadFailureByTaskId("41", "2");
        // Neither image counts as uploaded: both rows are still returned, one with upload status 3
        // and one with 0.
        assertEquals(2, left.size());
        assertEquals(3, left.get(1).getUploadStatus());
        assertEquals(0, left.get(0).getUploadStatus());
    }

    @Test
    public void publishRefusedOrFailedMarksTheTaskFailed() throws Exception {
        // An empty user id gets the publish refused. The second case stops the backend so the
        // request itself fails. Both cases must end at status 3.
        TaskInfoEntity refused = task("", 0);
        start(refused);
        await(() -> last(ACTION_TASK) != null);
        assertEquals(3, last(ACTION_TASK).getStatus());
        assertEquals(3, status(refused));

        // Without this clear, last() could still return the first task's result.
        broadcasts.clear();
        TaskInfoEntity failed = task("7", 0);
        backend.stop();
        start(failed);
        await(() -> last(ACTION_TASK) != null);
        assertEquals(3, last(ACTION_TASK).getStatus());
        assertEquals(3, status(failed));
    }

    @Test
    public void destroyMarksUploadingTasksFailed() {
        TaskInfoEntity uploading = task("7", 1);
        // A task left at status 1 turns to 3 when the service is destroyed, even if the service
        // never received a start command.
        Robolectric.buildService(UploadImgService.class).create().destroy();
        assertEquals(3, status(uploading));
    }
}
