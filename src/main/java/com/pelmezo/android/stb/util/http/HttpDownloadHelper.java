/*
 * Builds Retrofit clients over OkHttp and uses them to download remote files to disk, fetch a body
 * as a string, or read a file's length. Each constructor assembles an OkHttpClient.Builder, most
 * of them through addCommonParameter, whose interceptor can append fixed query parameters and
 * copies the latest request and response headers into this instance. initRetrofit then fixes the
 * base URL and proxy choice, and creates the shared CommonHttpService plus an optional caller
 * service of type T. Batch downloads feed URLs from createDownloadObservable into downloadFile
 * through flatMap on the io scheduler, and write2File streams each body to its target file.
 * Results travel as KeyValuePair objects keyed by URL with the local path as value, where an unset
 * value means no file was written.
 */
package com.pelmezo.android.stb.util.http;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.interfaces.DataCallback;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.CommonHttpService;
import com.pelmezo.android.stb.util.model.KeyValuePair;
import com.pelmezo.android.stb.util.string.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * T is the Retrofit interface type passed as connClass. The two header fields of an instance are
 * rewritten by its interceptor on every request.
 */
public class HttpDownloadHelper<T> {

    private static final String TAG = "HttpDownloadHelper";

    private CommonHttpService commonHttpService;
    private Retrofit retrofit;
    /**
     * Stays null unless a constructor passed a non-null connClass, so getService returns null for
     * the other constructors.
     */
    private T service = null;
    /**
     * Shared by the Jackson converter of the Retrofit instance built in initRetrofit.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Both header fields are null until the first request passes through the addCommonParameter
     * interceptor. The constructor taking only connectTimeout and the one taking baseUrl with both
     * timeouts use a bare builder, so they never set them.
     */
    private Headers responseHeaders;
    private Headers requestHeaders;


    public HttpDownloadHelper(){
        initRetrofit(null);
    }

    /**
     * Timeouts here and in the other constructors are in seconds. This one builds a bare
     * OkHttpClient.Builder without the header-capturing interceptor.
     */
    public HttpDownloadHelper(int connectTimeout ){

        OkHttpClient.Builder httpBuilder =  new OkHttpClient.Builder();
        setConnectTimeout(httpBuilder,connectTimeout);
        initRetrofit(null,null,httpBuilder);

    }

    public HttpDownloadHelper(int connectTimeout,int readTimeout){
        OkHttpClient.Builder httpBuilder =  addCommonParameter(this,null);
        httpBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        httpBuilder.readTimeout(readTimeout,TimeUnit.SECONDS);
        initRetrofit(null,null,httpBuilder);
    }

    /**
     * A null builder is ignored, leaving OkHttp's default connect timeout in place.
     */
    private void setConnectTimeout(OkHttpClient.Builder httpBuilder,int connectTimeout ){
        if( httpBuilder == null )
            return;
        httpBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
    }


    public HttpDownloadHelper(String baseUrl,int connectTimeout){
        OkHttpClient.Builder httpBuilder =  addCommonParameter(this,null);
        setConnectTimeout(httpBuilder,connectTimeout);
        initRetrofit(baseUrl,null,httpBuilder);
    }

    /**
     * Like the connectTimeout-only constructor, this uses a bare builder, so no headers are
     * recorded.
     */
    public HttpDownloadHelper(String baseUrl,int connectTimeout,int readTimeout){
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        httpBuilder.readTimeout(readTimeout,TimeUnit.SECONDS);
        initRetrofit(baseUrl,null,httpBuilder);
    }

    public HttpDownloadHelper(String baseUrl){
        initRetrofit(baseUrl);
    }

    public HttpDownloadHelper(String baseUrl, Class<T> connClass) {
        initRetrofit(baseUrl,connClass);
    }

    /**
     * Every entry of parameter is added as a query parameter to each request this client sends.
     */
    public HttpDownloadHelper(String baseUrl, Class<T> connClass, Map<String,String> parameter) {
        OkHttpClient.Builder httpBuilder =  addCommonParameter(this,parameter);
        initRetrofit(baseUrl,connClass,httpBuilder);
    }

    private void initRetrofit(String baseUrl){
        OkHttpClient.Builder httpBuilder =  addCommonParameter(this,null);
        initRetrofit(baseUrl,null,httpBuilder);
    }

    private void initRetrofit(String baseUrl,Class<T> connClass){
        OkHttpClient.Builder httpBuilder =  addCommonParameter(this,null);
        initRetrofit(baseUrl,connClass,httpBuilder);
    }

    /**
     * A null baseUrl falls back to URLConstant.BASE_URL_TEST as it stands at this moment, so
     * calling URLConstant.usePort afterwards does not change an existing instance. Direct
     * connections are forced with Proxy.NO_PROXY unless URLConstant.isUseProxy reports true;
     * otherwise OkHttp's default proxy selection applies.
     */
    private void initRetrofit(String baseUrl,Class<T> connClass,OkHttpClient.Builder  httpBuilder) {

        Retrofit.Builder builder = new Retrofit.Builder();

        if( baseUrl == null ){
            baseUrl = URLConstant.BASE_URL_TEST;
        }

        if (!URLConstant.isUseProxy()){
            httpBuilder.proxy(Proxy.NO_PROXY);
        }

        // The Retrofit instance carries a Jackson converter for response bodies, an RxJava2 call
        // adapter so service methods can return Observables, and a fixed pool of three threads as
        // callback executor.
        retrofit = builder
                .baseUrl(baseUrl)
                .client( httpBuilder.build() )
                .addConverterFactory(JacksonConverterFactory.create(objectMapper)) // Convert the response to a Jackson bean
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())// Support RxJava Observables
                .callbackExecutor( Executors.newFixedThreadPool(3))
                .build();
        if( connClass != null ){
            service = retrofit.create(connClass);
        }
        // Created for every instance, so the download and length methods work whatever connClass
        // was.
        commonHttpService = retrofit.create(CommonHttpService.class);
    }

    /**
     * Static so constructors can build the client before Retrofit exists; the helper is captured
     * only to receive headers. Example: with paramMap {k=v}, a request for path /a goes out as
     * /a?k=v, with values encoded by HttpUrl.Builder. Request headers are taken before
     * chain.proceed, so headers OkHttp adds later in the chain are not among them.
     */
    public static OkHttpClient.Builder  addCommonParameter( final HttpDownloadHelper downloadHelper,final Map<String,String> paramMap){
        // 拦截器这儿加一个常用的key-value参数对
        OkHttpClient.Builder  httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request finallyRequest = originalRequest;
                if( paramMap!=null){//增加通用参数
                    HttpUrl.Builder httpUrlBuilder =  originalRequest.url()
                            .newBuilder();
                    Iterator<Map.Entry<String, String>> entrys = paramMap.entrySet().iterator();
                    while( entrys.hasNext() ){
                        Map.Entry<String, String> entry = entrys.next();
                        httpUrlBuilder.addQueryParameter(entry.getKey(),entry.getValue());
                    }
                    HttpUrl url = httpUrlBuilder.build();
                    finallyRequest = originalRequest
                            .newBuilder()
                            .url(url)
                            .build();
                }
                // Each request overwrites both fields, so with several requests in flight the
                // getters show whichever wrote last.
                downloadHelper.requestHeaders = finallyRequest.headers();
                Response response = chain.proceed(finallyRequest);
                downloadHelper.responseHeaders = response.headers();
                return response;
            }
        });

        return httpBuilder;
    }

    /**
     * Cold source: on subscription it emits the URLs in list order and then completes. An empty
     * list completes at once, and a null list makes the subscribe body throw, which
     * Observable.create delivers as onError.
     */
    private Observable<String> createDownloadObservable(List<String> downloadList){
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                for ( int i =0; i < downloadList.size();i++){
                    emitter.onNext(downloadList.get(i));
                }
                emitter.onComplete();
            }

        });
    }

    /**
     * Array counterpart of the list version, with the same order and the same empty or null
     * behaviour.
     */
    private Observable<String> createDownloadObservable(String[] downloadList){
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                for ( int i =0; i < downloadList.length;i++){
                    emitter.onNext(downloadList[i]);
                }
                emitter.onComplete();
            }

        });
    }

    /**
     * Subscribes immediately and reports through dataCallback rather than returning the stream.
     * flatMap starts the downloads without waiting for each other, so completion order can differ
     * from input order. filePaths ends up mapping each successfully saved URL to its local path.
     * dataCallback gets that map once, on completion or on the first error, and in both cases on
     * an io scheduler thread, not the caller's.
     */
    private void download( Observable<String> downloadSource, final String parentPath, final DataCallback<HashMap<String,String>> dataCallback ){

        Logger.debug(TAG,"download list parentPath:" + parentPath );

        final HashMap<String,String> filePaths = new HashMap<>();

        downloadSource.flatMap(new Function<String,ObservableSource<KeyValuePair<String,String>>>() {
            @Override
            public ObservableSource<KeyValuePair<String,String>> apply(String url) {
                // A URL already present in filePaths is turned into a pair with neither key nor
                // path, which onNext drops. Only a duplicate whose earlier download has already
                // reached onNext is caught this way.
                if( filePaths.get(url)!=null){
                    return downloadFile( (String)null,null);
                }
                return downloadFile( parentPath,url);
            }
        }).subscribeOn(Schedulers.io())
        .subscribe(new Observer<KeyValuePair<String,String>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(KeyValuePair<String,String> pair) {

                String url = pair.getKey();
                String path = pair.getValue();

                // Pairs with no URL or no path stand for skipped or failed downloads, so only
                // written files enter the map.
                if( TextUtils.isEmpty(url)|| TextUtils.isEmpty(path) ){
                    return ;
                }
                filePaths.put(url,path);
                Logger.info(TAG,"onNext url:" + url + ", path : " + path );
            }

            @Override
            public void onError(Throwable e) {
                Logger.info(TAG,"onError " + e.toString() );
                e.printStackTrace();
                // After an error the callback still receives whatever had completed before it,
                // possibly an empty map.
                if( dataCallback!=null)
                    dataCallback.onDataCallBack(filePaths);
            }

            @Override
            public void onComplete() {
                if( dataCallback!=null)
                    dataCallback.onDataCallBack(filePaths);
            }
        });

    }

    /**
     * Unlike the callback overloads, this returns a cold Observable: nothing downloads until the
     * caller subscribes. Each pair is emitted as its file finishes, failed ones without a value,
     * and no duplicate check is made.
     */
    public Observable<KeyValuePair<String, String>> download(List<String> list ,final String parentPath){

        Logger.debug(TAG,"download list parentPath:" + parentPath );

        return createDownloadObservable(list)
                .flatMap(new Function<String,ObservableSource<KeyValuePair<String,String>>>() {
                    @Override
                    public ObservableSource<KeyValuePair<String,String>> apply(String url) {
                        return downloadFile( parentPath,url);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public void download(List<String> list ,final String parentPath, final DataCallback<HashMap<String,String>> dataCallback){

        Observable<String> downloadSource = createDownloadObservable(list);

        download(downloadSource,parentPath,dataCallback);
    }

    public void download(String[] list ,final String parentPath, final DataCallback<HashMap<String,String>> dataCallback){

        Observable<String> downloadSource = createDownloadObservable(list);

        download(downloadSource,parentPath,dataCallback);
    }

    /**
     * 下载单个文件
     * @param parentPath 下载文件的父目录
     * @param downloadUrl 下载文件的URL
     * @return 返回的是一个单个的值，key = downloadUrl,value=下载到本地的文件路径
     */
    public Observable<KeyValuePair<String, String>> downloadFile(final String parentPath, final String downloadUrl){

        // The pair is keyed with the URL before anything else, so every outcome emits a pair
        // naming the request; only a written file adds the value.
        final String fileName = StringUtil.getUrlFileName(downloadUrl);
        final KeyValuePair<String, String> pair = new KeyValuePair<>();
        pair.setKey(downloadUrl);

        // A null parentPath or URL yields a ready pair without a value and makes no network call.
        // The private download method relies on this for its duplicate skip.
        if( parentPath == null || downloadUrl == null ){
            return Observable.just(pair);
        }

        return commonHttpService
                .downloadFileRx( downloadUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, KeyValuePair<String,String>>() {
                    @Override
                    public KeyValuePair<String,String> apply(ResponseBody responseBody) {
                        if( responseBody==null){
                            return pair;
                        }
                        // Missing parent directories are created first. If mkdirs fails, that
                        // surfaces later as the FileOutputStream error inside write2File.
                        File parentDireFile = new File( parentPath );
                        if( !parentDireFile.exists()){
                            parentDireFile.mkdirs();
                        }
                        boolean success = write2File(responseBody,new File( parentPath,fileName) );
                        if( !success ) {
                            return pair;
                        }
                        // Example: parentPath /data/dl and file name a.apk give the value
                        // /data/dl/a.apk, the same file write2File wrote through new
                        // File(parentPath, fileName).
                        pair.setValue(parentPath + "/" + fileName);
                        return pair;
                    }
                });

    }

    /**
     * 下载单个文件
     * @param downloadUrl 下载文件的URL
     * @return 返回的是一个单个的值，key = downloadUrl,value=下载到本地的文件路径
     */
    public Observable<KeyValuePair<String, String>> downloadFile(final File saveFile, final String downloadUrl){

        // Unlike the parentPath overload, the key is set only after a successful write, so any
        // failure emits a pair with neither key nor value set.
        final KeyValuePair<String, String> pair = new KeyValuePair<>();

        if(  downloadUrl == null ){
            return Observable.just(pair);
        }

        return commonHttpService
                .downloadFileRx( downloadUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, KeyValuePair<String,String>>() {
                    @Override
                    public KeyValuePair<String,String> apply(ResponseBody responseBody) throws Exception {
                        if( responseBody==null){
                            return pair;
                        }
                        // saveFile's own name is used as is; only its parent directory is created
                        // when missing.
                        File parentDirFile = saveFile.getParentFile();
                        if( !parentDirFile.exists()) {
                            parentDirFile.mkdirs();
                        }
                        boolean success = write2File(responseBody,saveFile );
                        if( !success ) {
                            return pair;
                        }
                        pair.setKey(downloadUrl);
                        pair.setValue(saveFile.getAbsolutePath());
                        return pair;
                    }
                });

    }


    /**
     * 下载单个文件下载到内存
     * @param downloadUrl 下载文件的URL
     * @return 下载的内容
     */
    public  Observable<String> downloadAsString(final String downloadUrl){

        // A null or empty URL short-circuits to an empty string, the same value returned for a
        // null body, so callers cannot tell these cases from an empty download.
        if( TextUtils.isEmpty(downloadUrl) ){
           return Observable.just("");
        }

        return commonHttpService
                .downloadFileRx(downloadUrl )
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody response) throws Exception {
                        if( response == null ){
                            return "";
                        }
                        // string() reads the whole body into memory. There is no observeOn, so
                        // this runs on the thread that delivers the response.
                        return response.string();
                    }
                });
    }

    /**
     * Streams the body into out in 1024-byte chunks and returns true only when the whole stream
     * was copied. On FileNotFoundException or any other IOException the partial file is deleted
     * and false is returned, and both streams are closed on every path past the null checks. Null
     * arguments log an error and return false without touching the body.
     */
    public static boolean write2File(ResponseBody body, File out) {
        boolean success = false;

        if ( body == null) {
            Logger.error(TAG, "write2File responseBody is null" );
            return success;
        }
        if ( out == null) {
            Logger.error(TAG, "write2File file is null" );
            return success;
        }

        InputStream is = body.byteStream();
        long totalLength = body.contentLength();
        long currentLength = 0;
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            byte[] buf = new byte[1024];//you can adjust the size of buf.
                            int read = -1;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
                currentLength += read;
            }
            Logger.debug(TAG,"current length:" + currentLength);
            success = true;
        } catch (FileNotFoundException e) {
            out.delete();
            e.printStackTrace();
            Logger.error(TAG,"file not found!");
        } catch (IOException e) {
            out.delete();
            e.printStackTrace();
            Logger.error(TAG,"io exception!");
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return success;
    }

    /**
     * 获取文件长度
     * @param originUrl 要获取的文件url
     * @return 返回文件长度
     */
    public Observable<KeyValuePair<String,Long>> getFileLength(final String originUrl){

        // A path starting with '/' is treated as a local file and answered from File.length
        // without a network call; anything else goes to getFileLengthRx. In both branches -1
        // stands for unknown.
        final KeyValuePair<String,Long>  pair = new KeyValuePair<>(originUrl,-1L);

        if( originUrl.startsWith("/")){
            return Observable.just(originUrl).map(new Function<String, KeyValuePair<String, Long>>() {
                @Override
                public KeyValuePair<String, Long> apply(String path) throws Exception {
                    File file = new File( path);
                    if( file.exists()){
                        pair.setValue(file.length());
                    }
                    return pair;
                }
            });
        }

        return commonHttpService
                .getFileLengthRx(originUrl)
                .map(new Function<retrofit2.Response<Void>, KeyValuePair<String,Long>>() {
                    @Override
                    public KeyValuePair<String,Long> apply(retrofit2.Response<Void> res) {

                        // Only an HTTP 200 carrying a Content-Length header yields a length.
                        // Example: header 2048 gives the pair (originUrl, 2048). A non-numeric
                        // header makes parseLong throw, which map delivers as onError.
                        if( res == null || res.code() !=HttpURLConnection.HTTP_OK ){
                            return pair;
                        }
                        Headers headers = res.headers();
                        String contentLength = headers.get("Content-Length");
                        if( TextUtils.isEmpty(contentLength) ){
                            return pair;
                        }
                        Logger.debug(TAG,"contentLength:" + contentLength);
                        pair.setValue(Long.parseLong(contentLength));
                        return pair;
                    }
                });
    }

    public CommonHttpService getCommonHttpService() {
        return commonHttpService;
    }

    public T getService() {
        return service;
    }

    /**
     * Returns the headers of the latest request made through this instance's interceptor, or null
     * in the cases noted at the field.
     */
    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    public Headers getRequestHeaders() {
        return requestHeaders;
    }
}
