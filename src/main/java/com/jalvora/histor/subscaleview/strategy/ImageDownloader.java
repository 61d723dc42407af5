/*
 * Downloads one image through Glide's download-only API on the io scheduler and hands the
 * resulting file to the ImageData callback on the main thread. start chooses which URL to fetch
 * from the requested type, the strategy and the flags recording what was fetched before. It may
 * first fetch a smaller variant as a placeholder and then the requested one. A failed or too small
 * BIG result is retried once as ORIGINAL. Each accepted file updates those flags through changeDB,
 * so a later start on the same ImageData takes a different branch.
 */
package com.jalvora.histor.subscaleview.strategy;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.jalvora.histor.ui.view.GlideProgress.ProgressModelLoader;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageDownloader {
    /**
     * Shared by every download started here: it supplies the URLs, context, handler and callback,
     * and changeDB writes its flags.
     */
    private ImageData imageData;
    private static final String TAG = "ImageDownloader";
    /**
     * Minimum file length in bytes for a download to count as valid, so a 99-byte file is treated
     * as a failure.
     */
    public static final int VALID_IMAGE_SIZE = 100;

    public ImageDownloader(ImageData imageData){
        this.imageData = imageData;
    }

    public void start(){
        // Returns without calling the callback when anything is missing, and all three URLs are
        // required even when only the big one is fetched.
        if(imageData == null || TextUtils.isEmpty(imageData.getOriginalUrl())
                || TextUtils.isEmpty(imageData.getBigUrl())
                || TextUtils.isEmpty(imageData.getSmallUrl())
                || imageData.getCallback() == null){
            return;
        }
        // An ORIGINAL request always fetches a placeholder first: the big image if it was fetched
        // before, otherwise the small one, whose flag is not checked here.
        if(imageData.getType() == ImageData.Type.ORIGINAL){
            UmAppUtil.onLookPic("lookPhoto_original");

            Getter holderGetter;
            if(imageData.isHasBig()){
                holderGetter = new Getter() {
                    @Override
                    public File get() throws Exception {
                        return Glide.with(imageData.getContext()).load(imageData.getBigUrl())
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    }
                };
            }else{
                holderGetter = new Getter() {
                    @Override
                    public File get() throws Exception {
                        return Glide.with(imageData.getContext()).load(imageData.getSmallUrl())
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    }
                };
            }

            // Only this main download goes through ProgressModelLoader with imageData's handler;
            // the placeholder loads use Glide's default loader.
            getImage(new Getter() {
                @Override
                public File get() throws Exception {
                    return Glide.with(imageData.getContext())
                            .using(new ProgressModelLoader(imageData.getHandler()))
                            .load(imageData.getOriginalUrl())
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                }
            }, holderGetter, Image.ORIGINAL);

        }else{
            // The original was fetched before, so it is loaded again without the progress loader.
            if(imageData.isHasOriginal()){
                UmAppUtil.onLookPic("lookPhoto_original");
                // The small image is used as a placeholder only when it was fetched before and the
                // strategy is HOLDER.
                if(imageData.isHasSmall() && imageData.getStrategy() == ImageData.Strategy.HOLDER) {
                    Getter holderGetter = new Getter() {
                        @Override
                        public File get() throws Exception {
                            return Glide.with(imageData.getContext()).load(imageData.getSmallUrl())
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        }
                    };
                    getImage(new Getter() {
                        @Override
                        public File get() throws Exception {
                            return Glide.with(imageData.getContext()).load(imageData.getOriginalUrl())
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        }
                    }, holderGetter, Image.ORIGINAL);
                }else{
                    getImage(new Getter() {
                        @Override
                        public File get() throws Exception {
                            return Glide.with(imageData.getContext()).load(imageData.getOriginalUrl())
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        }
                    }, Image.ORIGINAL);
                }
            }else{
                // No original yet: the big image is requested instead.
                UmAppUtil.onLookPic("lookPhoto_big");
                // The big image was fetched before, so it is loaded plainly, with no placeholder
                // and no progress loader.
                if(imageData.isHasBig()){
                    getImage(new Getter() {
                        @Override
                        public File get() throws Exception {
                            return Glide.with(imageData.getContext()).load(imageData.getBigUrl())
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        }
                    }, Image.BIG);
                }else{
                    // This is the first fetch of the big image, so it goes through the progress
                    // loader.
                    Getter bigGetter = new Getter() {
                        @Override
                        public File get() throws Exception {
                            return Glide.with(imageData.getContext())
                                    .using(new ProgressModelLoader(imageData.getHandler()))
                                    .load(imageData.getBigUrl())
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        }
                    };
                    // For example, with hasBig false and hasSmall true, the small file is
                    // delivered first as SMALL and then the big download starts.
                    if(imageData.isHasSmall()){
                        getImage(bigGetter, new Getter() {
                            @Override
                            public File get() throws Exception {
                                return Glide.with(imageData.getContext()).load(imageData.getSmallUrl())
                                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            }
                        }, Image.BIG);
                    }else{
                        getImage(bigGetter, Image.BIG);
                    }
                }
            }
        }
    }

    /**
     * Failure reported by the placeholder variant of getImage.
     */
    public static class ToastException extends Exception{}

    /**
     * Failure reported by the variant of getImage that has no placeholder.
     */
    public static class NotExistException extends Exception{}

    /**
     * Runs the getter on the io scheduler and handles its result on the main thread; a BIG failure
     * is retried as ORIGINAL, and an ORIGINAL failure ends in onFail, so there is at most one
     * retry.
     */
    private void getImage(final Getter getter, final Image image){
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                // Glide's get blocks this io thread until the file is ready, and anything it
                // throws is routed to onError instead of escaping.
                try{
                    emitter.onNext(getter.get());
                    emitter.onComplete();
                }catch(Exception e){
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(File value) {
                        // A null, missing or under-100-byte file is handled the same way as an
                        // exception.
                        if(value == null || !value.exists() || value.length() < VALID_IMAGE_SIZE){
                            // a failed big image falls back to the original
                            if(Image.BIG.equals(image)){
                                Getter originalGetter = new Getter() {
                                    @Override
                                    public File get() throws Exception {
                                        return Glide.with(imageData.getContext())
                                                .using(new ProgressModelLoader(imageData.getHandler()))
                                                .load(imageData.getOriginalUrl())
                                                .downloadOnly(Target.SIZE_ORIGINAL,
                                                        Target.SIZE_ORIGINAL).get();
                                    }
                                };
                                // The retry uses the progress loader because the original may be a
                                // fresh, larger download.
                                getImage(originalGetter, Image.ORIGINAL);
                            }else{
                                imageData.getCallback().onFail(new NotExistException());
                            }
                        }else{
                            // The callback runs before changeDB, so the flags still show the state
                            // from before this download while it runs.
                            imageData.getCallback().onSuc(value, image);
                            changeDB(image);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.e(TAG, e);
                        if(Image.BIG.equals(image)){
                            Getter originalGetter = new Getter() {
                                @Override
                                public File get() throws Exception {
                                    return Glide.with(imageData.getContext())
                                            .using(new ProgressModelLoader(imageData.getHandler()))
                                            .load(imageData.getOriginalUrl())
                                            .downloadOnly(Target.SIZE_ORIGINAL,
                                                    Target.SIZE_ORIGINAL).get();
                                }
                            };
                            // The same fallback as for an invalid file, so a thrown error and a
                            // bad file both end in one ORIGINAL attempt.
                            getImage(originalGetter, Image.ORIGINAL);
                        }else{
                            KLog.e(imageData.getOriginalUrl());
                            imageData.getCallback().onFail(new NotExistException());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same flow as the two-argument getImage, but it carries the placeholder file into the
     * three-argument onSuc and reports failures as ToastException.
     */
    private void getImage(final Getter getter, final Image image, final File holder){
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try{
                    emitter.onNext(getter.get());
                    emitter.onComplete();
                }catch(Exception e){
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File value) {
                        if(value == null || !value.exists() || value.length() < VALID_IMAGE_SIZE){
                            if(Image.BIG.equals(image)){
                                Getter originalGetter = new Getter() {
                                    @Override
                                    public File get() throws Exception {
                                        return Glide.with(imageData.getContext())
                                                .using(new ProgressModelLoader(imageData.getHandler()))
                                                .load(imageData.getOriginalUrl())
                                                .downloadOnly(Target.SIZE_ORIGINAL,
                                                        Target.SIZE_ORIGINAL).get();
                                    }
                                };
                                // The holder is kept through the retry, so a successful original
                                // still arrives together with the placeholder.
                                getImage(originalGetter, Image.ORIGINAL, holder);
                            }else{
                                imageData.getCallback().onFail(new ToastException());
                            }
                        }else{
                            imageData.getCallback().onSuc(value, holder, image);
                            changeDB(image);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(Image.BIG.equals(image)){
                            Getter originalGetter = new Getter() {
                                @Override
                                public File get() throws Exception {
                                    return Glide.with(imageData.getContext())
                                            .using(new ProgressModelLoader(imageData.getHandler()))
                                            .load(imageData.getOriginalUrl())
                                            .downloadOnly(Target.SIZE_ORIGINAL,
                                                    Target.SIZE_ORIGINAL).get();
                                }
                            };
                            getImage(originalGetter, Image.ORIGINAL, holder);
                        }else{
                            imageData.getCallback().onFail(new ToastException());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // loads the placeholder first, then the requested image
    private void getImage(final Getter getter, final Getter holderGetter, final Image image){
        // The holderGetter runs first; the main getter starts only after the placeholder succeeds
        // or fails, never in parallel with it.
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try{
                    emitter.onNext(holderGetter.get());
                    emitter.onComplete();
                }catch(Exception e){
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(File value) {
                        // An unusable placeholder is dropped, and the main download continues
                        // without a holder, so its failures become NotExistException.
                        if(value == null || !value.exists() || value.length() < VALID_IMAGE_SIZE){
                            getImage(getter, image);
                        }else{
                            // A BIG request shows the placeholder at once as SMALL; an ORIGINAL
                            // request shows it only when the original finishes, through onSuc with
                            // the holder.
                            if(image == Image.BIG){
                                imageData.getCallback().onSuc(value, Image.SMALL);
                                getImage(getter, image, value);
                            }else{
                                getImage(getter, image, value);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A placeholder error is not reported; the requested image is still
                        // fetched.
                        getImage(getter, image);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * SMALL results change nothing; after a BIG success, for example, isHasBig is true, so the
     * next BIG request takes the plain branch and the next ORIGINAL request uses big as its
     * placeholder.
     */
    private void changeDB(Image image){
        if(Image.BIG == image){
            imageData.setHasBig();
        }else if(Image.ORIGINAL == image){
            imageData.setHasOriginal();
        }
    }

    /**
     * A blocking file supplier that getImage runs on the io scheduler.
     */
    interface Getter{

        File get() throws Exception;

    }

    /**
     * SMALL appears only as the label for a placeholder delivered before a big image.
     */
    public enum Image{
        SMALL, BIG, ORIGINAL
    }

}
