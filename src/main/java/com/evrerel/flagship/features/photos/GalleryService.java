package com.evrerel.flagship.features.photos;

import com.evrerel.flagship.features.articles.models.ArticleModel;

import rx.Observable;

/**
 * Supplies gallery models. A null model or one without images is shown as an error.
 */
public interface GalleryService {

  /**
   * Get {@link com.evrerel.flagship.features.articles.models.ArticleModel} from gallery service
   *
   * @param url gallery url
   * @return gallery model
   */
  Observable<ArticleModel> getGallery(String url);

}
