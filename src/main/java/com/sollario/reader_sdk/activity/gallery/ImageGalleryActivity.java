package com.sollario.reader_sdk.activity.gallery;


public class ImageGalleryActivity extends androidx.appcompat.app.AppCompatActivity {
}
