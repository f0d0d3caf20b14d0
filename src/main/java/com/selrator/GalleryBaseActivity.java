/*
 * Serves as the base for gallery screens. It inflates the gallery layout, calls the subclass's
 * init, and supplies the image loader and gallery service that fragments request through the
 * provider interfaces. Both come from the MainAppController of the Application, which must
 * implement IMainApp.
 */
package com.selrator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrator.maincontroller.R;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryService;
import com.evrerel.flagship.features.photos.GalleryServiceProvider;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import rx.Observable;

public abstract class GalleryBaseActivity extends AppCompatActivity implements GalleryServiceProvider, ImageLoaderProvider {

    /**
     * Intent extra keys and mode values shared by subclasses and their intent factories.
     */
    protected static final String EXTRA_URL = "EXTRA_URL";
    protected static final String EXTRA_CAPTION = "EXTRA_CAPTION";
    protected static final String EXTRA_MODE = "EXTRA_MODE";
    protected static final String EXTRA_SHARE_URL = "EXTRA_SHARE_URL";
    protected static final String EXTRA_SELECTED_URL = "EXTRA_SELECTED_URL";

    protected static final int MODE_GALLERY = 1;
    protected static final int MODE_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init so that subclasses can place fragments into its root
        // container.
        setContentView(R.layout.activity_gallery);
        init(savedInstanceState);
    }

    protected abstract void init(Bundle savedInstanceState);

    @Override
    public AnimatedImageLoader getImageLoader() {
        return ((IMainApp) getApplication()).getMainAppController().getAnimatedImageLoader();
    }

    @Override
    public GalleryService getGalleryService() {
        // Each call returns a new service; a gallery is fetched by its URL through the article
        // manager as an ArticleModel.
        return new GalleryService() {
            @Override
            public Observable<ArticleModel> getGallery(String url) {
                return ((IMainApp) getApplication()).getMainAppController().getArticleManager().getArticle(url);
            }
        };
    }
}
