/*
 * Wraps another PageFactory for debugging. Every call passes through to the wrapped factory except
 * a page request for the headers-test id. That request is answered with a page parsed once, at
 * construction, from a bundled raw resource, so the test id never reaches the wrapped factory's
 * request path.
 */
package com.selrator.content;

import android.content.Context;

import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Section;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class DebugPageFactory implements PageFactory {
    private static final String HEADERS_TEST_ID = "phone-headers-test";

    private final PageFactory origin;
    private final PageBuilderAPIResponse testPage;

    public DebugPageFactory(PageFactory origin, Context context) {
        this.origin = origin;
        // Reading and parsing happen here, once per factory, so each later request for the test id
        // emits this same response object.
        testPage = testPage(context);
    }

    @Override
    public Observable<List<Section>> getPages() {
        return origin.getPages()
                .map(new Func1<List<Section>, List<Section>>() {
                    @Override
                    public List<Section> call(List<Section> pages) {
                        // Each emission becomes a fresh ArrayList copy, so later edits downstream
                        // leave the wrapped factory's list untouched.
                        return new ArrayList<Section>(pages);
                    }
                });
    }

    @Override
    public Observable<PageBuilderAPIResponse> createPageRequest(String pageName, String versionName, boolean ignoreCache) {
        // versionName and ignoreCache have no effect on the test page, and a null pageName throws
        // here.
        if (pageName.equals(HEADERS_TEST_ID)) {
            return Observable.just(testPage);
        }
        return origin.createPageRequest(pageName, versionName, ignoreCache);
    }

    @Override
    public String getPageUrl(String pageName) {
        return origin.getPageUrl(pageName);
    }

    private Section debugSection() {
        return new Section(HEADERS_TEST_ID, "Headers test");
    }

    private PageBuilderAPIResponse testPage(Context context) {
        final String content = com.evrerel.android.commons.util.Utils.inputStreamToString(
                context.getResources().openRawResource(R.raw.headers_test));
        return Mapper.INSTANCE.getGson().fromJson(content, PageBuilderAPIResponse.class);
    }

    @Override
    public String getPageId(String defaultPageId) {
        return origin.getPageId(defaultPageId);
    }
}
