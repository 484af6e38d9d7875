/*
 * Exercises the store's data layer under DeviceRule: refreshing the catalogue and parsing it into
 * tabs, downloading each package kind into the local database, fetching presets, parsing remote
 * config, and failure cases. Downloads go through the ResDownloadManager singleton and end up as
 * records in LocalResManager. Each test observes the result with a listener or by polling with
 * DeviceRule.await, because the answers arrive later. One test runs its own loopback HTTP server
 * to feed the config requester bad answers. The last test stops StandInServer so that a download
 * fails.
 */
package com.velvoro.module.store;

import static com.velvoro.module.DeviceRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.green.download.DLDownLoadManager;
import com.green.utils.FileUtils;
import com.green.download.DownloadListener;
import com.velvoro.module.DeviceRule;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.rate.GpReviewConfig;
import com.velvoro.module.store.activity.StoreDataParser;
import com.velvoro.module.store.bean.CategoryBean;
import com.velvoro.module.store.bean.StoreGroupBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConfigManager;
import unnamed.ConfigRequestListener;
import unnamed.ConfigRequester;
import unnamed.DataLoader;
import unnamed.DownloadTask;
import unnamed.PresetResources;
import unnamed.ResourceList;
import unnamed.ServerUrls;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    @Rule
    public DeviceRule device = new DeviceRule();

    /**
     * Package names the server offers, one for each resource kind; DYNAMIC is used with the
     * DYNAMIC_STICKER type.
     */
    private static final String STICKER = "photo.editor.pro.selfie.sticker.hearts";
    private static final String FILTER = "photo.editor.pro.selfie.filter.warm";
    private static final String TEMPLATE = "photo.editor.pro.selfie.template.trio";
    private static final String DYNAMIC = "photo.editor.pro.selfie.dsticker.crown";

    /** Downloads a package as the store's button does and waits for its outcome. */
    private String download(LocalResManager.ResType type, String packageName) throws Exception {
        // outcome keeps every callback in the order it arrives, but only the first one, which ends
        // the await, is returned.
        final List<String> outcome = new ArrayList<>();
        DownloadListener listener = new DownloadListener.DownloadCallback() {
            @Override
            public void onComplete(DownloadTask task, int elapsedMillis) {
                outcome.add("complete");
            }

            @Override
            public void onError(DownloadTask task, int errorCode, int httpStatus, String msg, int elapsedMillis) {
                // An error is recorded as its code and HTTP status, for example "error " +
                // ERROR_HTTP + " 404" for a package the server lacks; the last test compares
                // against exactly this form.
                outcome.add("error " + errorCode + " " + httpStatus);
            }
        };
        // The URL is the server's /package/<name> path as ServerUrls resolves it, and the same
        // name is passed as the package the download belongs to.
        ResDownloadManager.getInstance().enqueueDownload(type, ServerUrls.resolve("/package/" + packageName), packageName, listener);
        await(() -> !outcome.isEmpty());
        // The listener is removed once an outcome arrives, so later downloads in the same test are
        // not added to this list.
        ResDownloadManager.getInstance().removeListener(listener);
        return outcome.get(0);
    }

    @Test
    public void theStoreCatalogueArrivesAndParsesIntoTabs() throws Exception {
        final List<ResourceList> answers = new ArrayList<>();
        // The listener is registered before refresh so it cannot miss the answer; whether the data
        // came from cache is ignored.
        ShopDataManager.getInstance().addListener(new DataLoader.Callback<ResourceList>() {
            @Override
            public void onDataLoaded(ResourceList data, boolean fromCache) {
                answers.add(data);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        ShopDataManager.getInstance().refresh();
        await(() -> !answers.isEmpty());

        List<StoreGroupBean> groups = new ArrayList<>();
        // initTabs fills groups from the data that refresh loaded. The served catalogue yields
        // three groups, and every category in them must hold items.
        StoreDataParser.initTabs(groups, ShopDataManager.getInstance().getData());
        assertEquals(3, groups.size());
        List<CategoryBean.CategoryType> types = new ArrayList<>();
        for (StoreGroupBean group : groups) {
            for (CategoryBean category : group.categories) {
                types.add(category.type);
                assertFalse(category.items.isEmpty());
            }
        }
        // The check uses containsAll, not equality, so other category types may also appear;
        // banner, sticker, filter and template must each occur in some group.
        assertTrue(types.containsAll(java.util.Arrays.asList(CategoryBean.CategoryType.BANNER,
                CategoryBean.CategoryType.STICKER, CategoryBean.CategoryType.FILTER, CategoryBean.CategoryType.TEMPLATE)));
        // The first group must also yield a hot category.
        assertNotNull(StoreDataParser.toHotCategory(groups.get(0)));
    }

    @Test
    public void eachKindOfPackageDownloadsIntoTheDatabaseAndCanBeDeleted() throws Exception {
        LocalResManager local = LocalResManager.getInstance();
        // Each kind is downloaded in turn, and download returns only after its callback, so the
        // four downloads never overlap.
        assertEquals("complete", download(LocalResManager.ResType.STICKER, STICKER));
        assertEquals("complete", download(LocalResManager.ResType.FILTER, FILTER));
        assertEquals("complete", download(LocalResManager.ResType.TEMPLATE, TEMPLATE));
        assertEquals("complete", download(LocalResManager.ResType.DYNAMIC_STICKER, DYNAMIC));
        // The dynamic sticker's record is polled for rather than assumed present when its callback
        // fires; the other kinds are checked directly below.
        await(() -> local.exists(LocalResManager.ResType.DYNAMIC_STICKER, DYNAMIC));

        assertTrue(local.exists(LocalResManager.ResType.STICKER, STICKER));
        // The trio template package holds three pictures.
        assertEquals(3, local.getTemplate(TEMPLATE).getResource().getPictureCount());
        assertTrue(local.getFilter(FILTER).getResource().isValid());

        StickerEntity sticker = local.getSticker(STICKER);
        // deleteSticker reports true and removes the record, so the next lookup by name gives
        // null.
        assertTrue(local.deleteSticker(sticker));
        assertNull(local.getSticker(STICKER));
    }

    @Test
    public void thePresetsAreFetched() throws Exception {
        // The sticker folder is emptied first, so every preset found afterwards came through
        // preloadPresets.
        FileUtils.deletePath(ResPaths.stickerDir);
        ResDownloadManager.getInstance().preloadPresets();
        // Finished once the sticker count equals the number of preset ids; the loop then confirms
        // each id individually.
        await(() -> LocalResManager.getInstance().getStickers().size() == PresetResources.ids.length);
        for (String id : PresetResources.ids) {
            assertTrue(LocalResManager.getInstance().exists(LocalResManager.ResType.STICKER, id));
        }
    }

    @Test
    public void theRatePromptConfigArrivesAndParses() throws Exception {
        // The request is answered later. getConfig gives null until config 891 has arrived and
        // parsed into GpReviewConfig, so the test polls for it.
        ConfigManager.getInstance().requestConfig(891);
        await(() -> ConfigManager.getInstance().getConfig(891, GpReviewConfig.class) != null);
        GpReviewConfig config = ConfigManager.getInstance().getConfig(891, GpReviewConfig.class);
        assertEquals(1, config.getAdSwitch());
        assertEquals(3, config.getFunRateTimes());
        assertEquals(30, config.getFunRateAgain());
    }

    @Test
    public void aConfigAnswerWithAnErrorStatusOrNoBase64IsAFailure() throws Exception {
        // A 500 with a text body, then a 200 whose five letters are no Base64.
        String[][] answers = {{"500", "oops"}, {"200", "abcde"}};
        // next is a one-element array because the handler lambda cannot assign a local variable.
        // It advances once per request, so the first request gets the 500 and the second gets the
        // 200.
        int[] next = {0};
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL. Binding to loopback keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String[] answer = answers[next[0]++];
            // The body length given is the string's length; it equals the UTF-8 byte count here
            // because both bodies are ASCII.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), answer[1].length());
            exchange.getResponseBody().write(answer[1].getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        // A CopyOnWriteArrayList lets the callbacks add entries while the await lambda reads the
        // list.
        List<String> heard = new CopyOnWriteArrayList<>();
        ConfigRequester requester = new ConfigRequester(RuntimeEnvironment.getApplication(), new ConfigRequestListener() {
            @Override
            public void onRequestSuccess(String json, int[] ids, boolean fromCache) {
                heard.add("success " + json);
            }

            @Override
            public void onRequestFailed(String errClass, int[] ids, boolean fromCache, String code) {
                heard.add("failed " + code);
            }
        });
        try {
            // Requests are sent one at a time, each waiting until the count reaches i, so the
            // callbacks line up with the answers in order; count copies i for the lambda.
            for (int i = 1; i <= answers.length; i++) {
                int count = i;
                requester.requestConfigs(new int[]{891}, "http://127.0.0.1:" + server.getAddress().getPort() + "/", false);
                await(() -> heard.size() == count);
            }
        } finally {
            // The server is stopped in finally so its port is freed even when an await fails.
            server.stop(0);
        }
        // Both answers are failures, and the reported code is the HTTP status in each case, 500
        // and then 200; no success is heard.
        assertEquals("[failed 500, failed 200]", heard.toString());
    }

    @Test
    public void failedDownloadsAndBadPackagesLeaveNothingBehind() throws Exception {
        // A package the server does not have.
        assertEquals("error " + DLDownLoadManager.ERROR_HTTP + " 404", download(LocalResManager.ResType.STICKER, "no.such.package"));
        // A package of the wrong kind is refused and its file removed.
        assertEquals("complete", download(LocalResManager.ResType.TEMPLATE, STICKER));
        // The wrong-kind download still reports complete, yet no template record exists and the
        // file getLocalPath names for that URL is gone.
        assertFalse(LocalResManager.getInstance().exists(LocalResManager.ResType.TEMPLATE, STICKER));
        assertFalse(new File(ResDownloadManager.getLocalPath(LocalResManager.ResType.TEMPLATE,
                ServerUrls.resolve("/package/" + STICKER))).exists());
        // A file that is no package is invalid.
        File junk = File.createTempFile("junk", ".pkg");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not a package".getBytes("UTF-8"));
        }
        // addRes refuses the file holding only text and returns false.
        assertFalse(LocalResManager.getInstance().addRes(LocalResManager.ResType.STICKER, junk.getPath()));
        // No server: the download fails.
        StandInServer.stop();
        // With the server stopped, the download fails with ERROR_IO. Only the prefix is compared,
        // leaving the status part unchecked.
        assertTrue(download(LocalResManager.ResType.FILTER, FILTER).startsWith("error " + DLDownLoadManager.ERROR_IO));
    }
}
