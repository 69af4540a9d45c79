/*
 * Runs AliyunOssSupport against a local OssServer that keeps the bucket's objects as files under a
 * temporary folder, and checks the JSON results sent to Unity. Before each test the client is
 * initialised with the server's endpoint and the bucket "avatars" is created, so bucketDir mirrors
 * what was uploaded. put uploads text and waits for its putFile success. The tests cover upload
 * then download, overwriting a longer file, downloads that must fail, and deleteDir keeping only
 * the listed avatar keys.
 */
package com.privelix.aliyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import host.OssServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.AppTest;

public class AliyunOssSupportTest extends AppTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private OssServer server;
    private File bucketDir;

    @Before
    public void initAndCreateBucket() throws Exception {
        File root = tmp.newFolder("oss");
        // Port 0 lets the server pick a free port, which port() then reads back for the endpoint.
        server = OssServer.start(0, root);
        bucketDir = new File(root, "avatars");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is written with single quotes, which org.json's lenient parser accepts.
        AliyunOssSupport.initSDK("{'SDKInitConfig':{'AppKey':'secret','AppId':'id'},"
                + "'SDKOtherConfig':{'endPoint':'http://127.0.0.1:" + server.port() + "'}}");
        AliyunOssSupport.createBucket("avatars");
    }

    @After
    public void stopServer() {
        server.stop();
        UnityPlayer.currentActivity = null;
    }

    /** Waits for Unity's next OSSEventHandle (sent from the client's threads), checks its type, returns its params. */
    private JSONObject next(String type) throws Exception {
        // Up to 200 polls, 50 ms apart (about 10 s), before the test fails.
        for (int i = 0; i < 200; i++) {
            if (!UnityPlayer.messages.isEmpty()) {
                // Removing the message means each call consumes exactly one event, in arrival
                // order.
                String[] m = UnityPlayer.messages.remove(0);
                assertEquals("OSSEventHandle", m[1]);
                JSONObject data = new JSONObject(m[2]);
                assertEquals(type, data.getString("type"));
                return new JSONObject(data.getString("params"));
            }
            Thread.sleep(50);
        }
        fail("no OSSEventHandle " + type);
        // fail always throws, so this return is never reached; Java still requires it.
        return null;
    }

    private void put(String key, String text) throws Exception {
        // Each upload reads from a fresh temporary file holding the text in UTF-8.
        File local = tmp.newFile();
        Files.write(local.toPath(), text.getBytes(StandardCharsets.UTF_8));
        AliyunOssSupport.putFile(new JSONObject().put("filePath", local.getPath()).put("objName", key).toString());
        JSONObject result = next("putFile");
        assertEquals("success", result.getString("return"));
        assertEquals(key, result.getString("avatarKey"));
    }

    @Test
    public void putFileThenDownFileWritesTheObject() throws Exception {
        put("p1/avatar_1.png", "face");

        // The target's directory down/p1 does not exist yet, so the later content check also shows
        // that the download creates it.
        File target = new File(tmp.getRoot(), "down/p1/avatar_1.png");
        AliyunOssSupport.downFile(new JSONObject().put("objName", "p1/avatar_1.png").put("filePath", target.getPath()).toString());
        JSONObject result = next("downFile");
        assertEquals("success", result.getString("return"));
        assertEquals("p1/avatar_1.png", result.getString("avatarKey"));
        assertEquals("face", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // A key that was never uploaded must report fail, not success.
        AliyunOssSupport.downFile(new JSONObject().put("objName", "p1/none.png").put("filePath", target.getPath()).toString());
        assertEquals("fail", next("downFile").getString("return"));
    }

    @Test
    public void downFileReplacesALongerFileAndReportsAnUnwritablePath() throws Exception {
        put("p1/avatar_2.png", "new");
        File target = tmp.newFile("avatar_2.png");
        // The old content "previous avatar" is longer than "new", so the assertion below also
        // proves that the old tail is cut off rather than left after the first three bytes.
        Files.write(target.toPath(), "previous avatar".getBytes(StandardCharsets.UTF_8));
        AliyunOssSupport.downFile(new JSONObject().put("objName", "p1/avatar_2.png").put("filePath", target.getPath()).toString());
        assertEquals("success", next("downFile").getString("return"));
        assertEquals("new", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // A path whose parent is a regular file and a bare relative name must each report fail.
        for (String path : new String[] {target.getPath() + "/sub.png", "avatar_2.png"}) {
            AliyunOssSupport.downFile(new JSONObject().put("objName", "p1/avatar_2.png").put("filePath", path).toString());
            assertEquals("fail", next("downFile").getString("return"));
        }
    }

    @Test
    public void deleteDirKeepsTheAvatarKeys() throws Exception {
        put("p1/avatar_1.png", "old");
        put("p1/avatar_2.png", "new");
        put("p1/save.dat", "save");
        put("p1/frame_3.png", "frame");
        put("p2/avatar_1.png", "other player");

        // avatar lists base names separated by ';', without ".png". Of p1's four objects only
        // avatar_2.png and frame_3.png must survive, and p2 must be untouched.
        AliyunOssSupport.deleteDir(new JSONObject().put("playerId", "p1").put("avatar", "avatar_2;frame_3").toString());
        JSONObject result = next("deleteDir");
        assertEquals("success", result.getString("return"));
        assertEquals("p1", result.getString("avatarKey"));
        // File.list gives no order, so the names are sorted before comparing.
        assertEquals("[avatar_2.png, frame_3.png]", sorted(new File(bucketDir, "p1").list()));
        assertTrue(new File(bucketDir, "p2/avatar_1.png").isFile());

        // With the server stopped the delete cannot reach it, so deleteDir must report fail.
        server.stop();
        AliyunOssSupport.deleteDir(new JSONObject().put("playerId", "p2").put("avatar", "avatar_1").toString());
        assertEquals("fail", next("deleteDir").getString("return"));
    }

    private static String sorted(String[] names) {
        // Sorts in place, so the caller's array changes too.
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }
}
