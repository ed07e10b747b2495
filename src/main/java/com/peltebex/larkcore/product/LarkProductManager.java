/*
 * Keeps the per-pid HTML5 resource folders under pidResourceRootDir current, and wraps the
 * platform's product, user and app requests as RxJava Observables. checkUpdateHTML5 goes through
 * each entry of the root, reads the version from each subfolder's device.json and runs
 * getHTML5WithPID for it, holding a CountDownLatch until every entry is done. getHTML5WithPID
 * chains three steps: getPIDResourceInfo asks the server for a download URL for that pid and
 * version, downloadPIDFile fetches the zip into the cache folder while reporting progress, and
 * applyPIDFile unzips it and swaps the result into the root. The remaining methods each build one
 * EasyHttp request. Some send LarkAuthProvider's token as Access-Token, others take the token as
 * an argument, and checkVersion sends none.
 */
package com.peltebex.larkcore.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.peltebex.larkcore.api.API;
import com.peltebex.larkcore.api.BaseBean;
import com.peltebex.larkcore.api.IconInfoBean;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.peltebex.larkcore.user.LarkAuthProvider;
import com.peltebex.larksdkcommon.DefaultErrorConsumer;
import com.peltebex.larksdkcommon.config.LarkConfigManager;
import com.peltebex.larksdkcommon.others.SelfObservable;
import com.peltebex.larksdkcommon.others.SelfObservableOnSubscribe;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.callback.CallClazzProxy;
import com.zhouyou.http.model.ApiResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class LarkProductManager {
    private static final String TAG = LarkProductManager.class.getSimpleName();
    /**
     * Zips are saved here as <pid>.zip and unzipped beside themselves, so this folder holds both
     * each archive and its extracted copy; the path is fixed at class load.
     */
    private static final String pidFileCachePath =
            new File(PathUtils.getExternalAppCachePath() + File.separator + "cachePIDFiles")
                    .getAbsolutePath();
    /**
     * Set by LarkCoreController.init and must be non-null before checkUpdateHTML5 runs, because
     * new File(String) throws NullPointerException on a null path; each subfolder is named after a
     * pid.
     */
    public static String pidResourceRootDir;

    /**
     * Starts the update sweep at once and returns its Disposable. Completion is only logged, and a
     * failing pid is logged without stopping the others.
     */
    public static Disposable checkUpdateHTML5(Context context) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object>() {

            // Counts the root entries still pending; each entry must count it down exactly once,
            // or the await never returns.
            CountDownLatch countDownLatch;

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                File h5ResourcesFile = new File(pidResourceRootDir);
                if (FileUtils.isFileExists(h5ResourcesFile)) {
                    // Sized to all entries in the root, plain files included, which is why
                    // non-directories also count down. Example: two pid folders and one stray file
                    // start it at 3. An empty root starts at 0, so the await returns at once and
                    // the sweep completes.
                    countDownLatch = new CountDownLatch(h5ResourcesFile.listFiles().length);
                    File[] files = h5ResourcesFile.listFiles();
                    for (File file : files) {
                        // A folder whose device.json cannot be read is skipped, not the rest.
                        try {
                            comparePIDResource(file);
                        } catch (Exception e) {
                            // device.json could not be parsed or had no version string, so no
                            // update stream was subscribed and this entry's slot is released here
                            // instead.
                            countDownLatch.countDown();
                        }
                    }
                    try {
                        // Blocks this new thread until every entry has finished, so onComplete
                        // marks the end of all updates rather than their start.
                        countDownLatch.await();
                    } catch (Exception e) {
                        Log.e(TAG, "checkUpdateHTML5:流程被中断 ", e);
                    }
                    // Skips completion if the caller disposed the returned Disposable in the
                    // meantime.
                    if (!emitter.isDisposed())
                        emitter.onComplete();
                } else {
                    // A missing root folder ends the sweep with an error, which
                    // DefaultErrorConsumer receives.
                    emitter.onError(new Throwable("h5ResourcesFile 为空"));
                }
            }

            // The folder name is taken as the pid and device.json's version string as the
            // installed version; both go to getHTML5WithPID.
            private void comparePIDResource(File file) throws Exception {
                if (file.isDirectory()) {
                    File device = new File(file, "device.json");
                    if (device.exists()) {
                        JSONObject jsonObject = new JSONObject(FileIOUtils.readFile2String(device));
                        String version = jsonObject.getString("version");
                        String pid = file.getName();
                        // Terminal events are moved to a new thread, off the main thread that
                        // getHTML5WithPID observes on. The doFinally then releases the latch
                        // whether the update completed, failed or was disposed.
                        selfAddDisposable2List(getHTML5WithPID(context,pid, version)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(Schedulers.newThread())
                                .doFinally(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        countDownLatch.countDown();
                                    }
                                })
                                .subscribe(new Consumer<Double>() {
                                    // Progress values are ignored here; only termination matters
                                    // to the sweep.
                                    @Override
                                    public void accept(Double aDouble) throws Exception {

                                    }
                                }, new DefaultErrorConsumer() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        super.accept(throwable);
                                        Log.e(TAG, "comparePIDResource 失败: ", throwable);
                                    }
                                })
                        );
                    } else {
                        // A folder without device.json is left alone but still releases its latch
                        // slot.
                        countDownLatch.countDown();
                    }
                } else {
                    // Plain files in the root are skipped the same way.
                    countDownLatch.countDown();
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.i(TAG, "checkUpdateHTML5: doOnSubscribe: ");
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i(TAG, "checkUpdateHTML5: doOnComplete: ");
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i(TAG, "checkUpdateHTML5: doOnDispose");
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i(TAG, "checkUpdateHTML5: doFinally");
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, new DefaultErrorConsumer());
    }

    /**
     * Emits download progress from 0 to 1 for one pid, and completes only after the new bundle has
     * been unpacked into the root folder. A failure in the info request, the download or the
     * unpacking reaches the subscriber as onError. Work starts on the io scheduler, and results
     * arrive on the Android main thread.
     */
    public static Observable<Double> getHTML5WithPID(Context context, String pid, String version) {
        return getPIDResourceInfo(pid, version)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        Log.i(TAG, "开个尝试更新pid资源: " + pid + " version:" + version);
                    }
                })
                .flatMap(new Function<String, ObservableSource<Double>>() {
                    // The string from getPIDResourceInfo is used as the download URL, and it
                    // becomes an inner stream that downloads the file and then applies it.
                    @Override
                    public ObservableSource<Double> apply(String url) throws Exception {
                        Log.d(TAG, "开始下载pid资源: " + pid + " " + url);
                        return SelfObservable.create(new SelfObservableOnSubscribe<Double>() {
                            @Override
                            public void subscribe(ObservableEmitter<Double> emitter) throws Exception {
                                // One-element holder so both callbacks can share the task:
                                // doOnNext stores it and doOnComplete reads its path.
                                // downloadPIDFile emits onNext before onComplete, so the slot is
                                // filled by then.
                                final BaseDownloadTask[] task = new BaseDownloadTask[1];
                                // Saving the zip as <pid>.zip lets applyPIDFile recover the pid
                                // from the file name. It then replaces pidResourceRootDir/<pid>,
                                // the same folder whose device.json started the update.
                                selfAddDisposable2List(downloadPIDFile(context,url, pidFileCachePath + "/" + pid + ".zip")
                                        .doOnNext(new Consumer<Object[]>() {
                                            @Override
                                            public void accept(Object[] objects) throws Exception {
                                                task[0] = (BaseDownloadTask) objects[0];
                                                // Multiplying by 1.0 first makes the division
                                                // floating point. For example, 512 of 2048 bytes
                                                // gives 0.25, where integer division would give 0
                                                // until the end. The casts unbox the Integer values
                                                // that downloadPIDFile put into the array.
                                                double progress = (int) objects[1] * 1.0 / (int) objects[2];
                                                Log.d(TAG, "pid 文件: " + task[0].getPath() + " 下载进度:" + progress);
                                                emitter.onNext(progress);
                                            }
                                        })
                                        .doOnComplete(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                Log.d(TAG, "pid 文件: " + task[0].getPath() + " 下载完成:");
                                                // The inner emitter completes only when applyPIDFile
                                                // emits its item, so subscribers see completion once
                                                // the new files are in place, not when the download
                                                // ends.
                                                Disposable disposable = applyPIDFile(task[0].getPath()).subscribe(new Consumer<Object>() {
                                                    @Override
                                                    public void accept(Object o) throws Exception {
                                                        emitter.onComplete();
                                                    }
                                                }, new DefaultErrorConsumer() {
                                                    @Override
                                                    public void accept(Throwable throwable) throws Exception {
                                                        super.accept(throwable);
                                                        // Unzip or copy failures become this pid's error.
                                                        emitter.onError(throwable);
                                                    }
                                                });
                                                // The apply subscription is registered through
                                                // selfAddDisposable2List alongside the download
                                                // subscription.
                                                selfAddDisposable2List(disposable);
                                            }
                                        })
                                        .subscribe(new Consumer<Object[]>() {
                                            @Override
                                            public void accept(Object[] objects) throws Exception {

                                            }
                                        }, new DefaultErrorConsumer() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                super.accept(throwable);
                                                // A download error ends this pid's progress stream.
                                                emitter.onError(throwable);
                                            }
                                        })
                                );
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the download URL for a pid at a given version. The String response is parsed with
     * Gson into BaseBean<String>; its data field is emitted when the code is 200, and otherwise an
     * error carrying the whole response is emitted.
     */
    private static Observable<String> getPIDResourceInfo(final String pid, String version) {
        return EasyHttp.get(API.sURL + "/api/v1/products/res/" + pid + "/" + version)
                .headers("Access-Token", LarkAuthProvider.getsAccessToken())
                .execute(String.class)
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // builds a BaseBean whose data is a String.
                        BaseBean<String> baseBean = new Gson().fromJson(s, new TypeToken<BaseBean<String>>() {
                        }.getType());
                        if (baseBean.isOk()) {
                            Log.i(TAG, "pid: " + pid + " 资源信息获取成功：" + s);
                            return Observable.just(baseBean.getData());
                        } else {
                            // Putting the whole response text in the message makes the server's
                            // code and message visible in the logged error.
                            return Observable.error(new Exception("pid: " + pid + " 资源信息获取失败 " + s));
                        }
                    }
                });
    }


    /**
     * Wraps one FileDownloader task as a stream of {task, bytesSoFar, totalBytes} arrays. The
     * stream completes when the file is written and errors if the download fails.
     */
    private static Observable<Object[]> downloadPIDFile(Context context,String url, String filename) {
        return SelfObservable.create(new SelfObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(ObservableEmitter<Object[]> emitter) throws Exception {
                // FileDownloader is set up with the given context on each subscription, before
                // getImpl is called.
                FileDownloader.setup(context);
                // setForceReDownload(true) makes each call fetch the file again, even if a file
                // already exists at the target path.
                FileDownloader.getImpl()
                        .create(url)
                        .setPath(filename)
                        .setForceReDownload(true)
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // The final item reports the total as both bytes done and bytes
                                // overall, so its progress works out to 1.0 for a non-empty file.
                                // It also carries the task whose path getHTML5WithPID reads.
                                emitter.onNext(new Object[]{task, task.getSmallFileTotalBytes(), task.getSmallFileTotalBytes()});
                                emitter.onComplete();
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                emitter.onNext(new Object[]{task, soFarBytes, totalBytes});
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                Log.e(TAG, "error: ", e);
                                // The cause is wrapped in a new Throwable before being passed
                                // downstream.
                                emitter.onError(new Throwable(e));
                            }
                        })
                        .start();


            }
        });
    }

    // 解压下载的 zip，用其中 Lark_ 或 SN 开头的目录替换本地对应的 pid 资源目录
    private static Observable<Object> applyPIDFile(final String filePath) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // Takes the name between the last slash and the last dot. For
                // .../cachePIDFiles/P100.zip it yields P100, which names both the unzip folder
                // beside the zip and the target folder pidResourceRootDir/P100.
                String bundleName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                File cacheFile = new File(pidResourceRootDir, bundleName);
                String unZipPath = new File(filePath).getParent() + "/" + bundleName;
                // The old unzip folder is removed first so that files from an earlier download do
                // not mix into this one. If the removal fails, the stream errors without touching
                // the root.
                boolean result = FileUtils.delete(unZipPath);
                if (result) {
                    List<File> files = ZipUtils.unzipFile(filePath, unZipPath);
                    for (File file : files) {
                        // Only the first directory in the unzip result whose name starts with
                        // Lark_ or SN is used. The return below ends the loop after it, whether
                        // the copy succeeded or not.
                        if (file.isDirectory() && (file.getName().startsWith("Lark_") || file.getName().startsWith("SN"))) {
                            // The old pid folder is deleted before copying, so the copy replaces
                            // it instead of merging into it. The copy runs only if the delete
                            // succeeded, and either failure gives the same error.
                            result = FileUtils.delete(cacheFile);
                            if (result) {
                                result = FileUtils.copy(file, cacheFile);
                            }
                            if (result) {
                                // getHTML5WithPID waits for this item before completing, so it
                                // must be emitted before onComplete.
                                emitter.onNext(0);
                                Log.i(TAG, "pid 资源更新成功:" + cacheFile);
                                emitter.onComplete();
                            } else {
                                emitter.onError(new Exception("文件复制失败"));
                            }
                            return;
                        }
                    }
                    // Reached when no entry qualifies; the root's pid folder is left unchanged in
                    // that case.
                    emitter.onError(new Exception("解压pid文件:" + filePath + "后未找到Lark_或SN开头的文件"));
                } else {
                    emitter.onError(new Exception("删除原unzip目录失败"));
                }
            }
        });
    }

    /**
     * Requests the icon info for an id. The CallClazzProxy type arguments have the body parsed as
     * BaseBean<IconInfoBean>, and the inner IconInfoBean is emitted.
     */
    public static Observable<IconInfoBean> getProductIcon(String iconId) {
        return EasyHttp.get(API.sURL + "/api/v1/products/icon/" + iconId)
                .headers("Access-Token", LarkAuthProvider.getsAccessToken())
                .execute(new CallClazzProxy<BaseBean<IconInfoBean>, IconInfoBean>(IconInfoBean.class) {
                });
    }

    /**
     * Lists product types for the configured application in the given language. connectType is
     * sent only when it is neither null nor empty, which is the only difference between the two
     * requests.
     */
    public static Observable<List<ProductTypesBean>> getProductCategoryList(String lang, String connectType) {
        EasyHttp.get(API.sURL + "/api/v1/products/types").removeCache("lang");
        if (TextUtils.isEmpty(connectType)) {
            return EasyHttp.<BaseBean<List<ProductTypesBean>>>get(API.sURL + "/api/v1/products/types")
                    .headers("Access-Token", LarkAuthProvider.getsAccessToken())
                    .params("applicationId", LarkConfigManager.larkAppConfig.getApplicationId())
                    .params("lang", lang)
                    .execute(new CallClazzProxy<BaseBean<List<ProductTypesBean>>, List<ProductTypesBean>>(new TypeToken<List<ProductTypesBean>>() {
                    }.getType()) {
                    });

        } else {
            return EasyHttp.<BaseBean<List<ProductTypesBean>>>get(API.sURL + "/api/v1/products/types")
                    .headers("Access-Token", LarkAuthProvider.getsAccessToken())
                    .params("applicationId", LarkConfigManager.larkAppConfig.getApplicationId())
                    .params("connectType", connectType)
                    .params("lang", lang)
                    .execute(new CallClazzProxy<BaseBean<List<ProductTypesBean>>, List<ProductTypesBean>>(new TypeToken<List<ProductTypesBean>>() {
                    }.getType()) {
                    });

        }
    }

    /**
     * Uploads the file as the head parameter under its own file name, using the caller's token
     * rather than LarkAuthProvider's. The upload progress callback does nothing, and the response
     * is emitted as a String.
     */
    public static Observable<String> uploadUserHead(String accessToken, File file) {
        return EasyHttp.<ApiResult<String>>post(API.sURL + "/api/v1/users/head")
                .headers("Access-Token", accessToken)
                .params("head", file, file.getName(), new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(long bytesWritten, long totalSize, boolean done) {

                    }
                })
                .execute(String.class);
    }

    /**
     * Emits the data field of an ApiResult<String> response, using the caller's token.
     */
    public static Observable<String> getUserHeadUrl(String accessToken) {
        return EasyHttp.<ApiResult<String>>get(API.sURL + "/api/v1/users/head")
                .headers("Access-Token", accessToken)
                .execute(new CallClazzProxy<ApiResult<String>, String>(String.class) {
                });
    }

    /**
     * Asks for app update information without an Access-Token header. It sends the version, the
     * application id, a fixed platform value and the language.
     */
    public static Observable<String> checkVersion(String site, String version, String lang) {
        return EasyHttp.<String>get(API.sURL + "/api/v1/app/update")
                .params("version", version)
                .params("applicationId", LarkConfigManager.larkAppConfig.getApplicationId())
                .params("platform", "1")
                .params("lang", lang)
                .execute(String.class);
    }

    /**
     * Posts the new home name as the title parameter, using the caller's token.
     */
    public static Observable<String> updateHomeName(String homeName, String accessToken) {
        return EasyHttp.<String>post(API.sURL + "/api/v1/users/title")
                .headers("Access-Token", accessToken)
                .params("title", homeName)
                .execute(String.class);
    }

    /**
     * Reads the home name back from the same title path, with the caller's token.
     */
    public static Observable<String> getHomeName(String accessToken) {
        return EasyHttp.<String>get(API.sURL + "/api/v1/users/title")
                .headers("Access-Token", accessToken)
                .execute(String.class);
    }

    /**
     * Signs out the session that the given token belongs to, using a GET request.
     */
    public static Observable<String> signOutAccount(String accessToken) {
        return EasyHttp.<String>get(API.sURL + "/api/v1/users/signout")
                .headers("Access-Token", accessToken)
                .execute(String.class);
    }

    /**
     * Posts the owner's email together with the app id and app secret from LarkConfigManager's
     * current OEM config, plus LarkAuthProvider's token.
     */
    public static Observable<String> getSharesHeads(String ownerEmail) {
        return EasyHttp.<String>post(API.sURL + "/api/v1/heads")
                .params("appId", LarkConfigManager.currentOemConfigBean.getAppId())
                .params("appSecret", LarkConfigManager.currentOemConfigBean.getAppSecret())
                .headers("Access-Token", LarkAuthProvider.getsAccessToken())
                .params("email", ownerEmail)
                .execute(String.class);
    }

    /**
     * Emits the unread feedback total, unwrapped from BaseBean<Integer>.
     */
    public static Observable<Integer> getUnReadFeedbackCount() {
        return EasyHttp.<BaseBean<Integer>>get(API.sURL + "/api/v1/feedbacks/unread/total")
                .headers("Access-Token", LarkAuthProvider.getsAccessToken())
                .execute(new CallClazzProxy<BaseBean<Integer>, Integer>(Integer.class) {
                });
    }

}
