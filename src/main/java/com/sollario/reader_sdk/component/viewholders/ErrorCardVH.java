package com.sollario.reader_sdk.component.viewholders;


public class ErrorCardVH extends BaseRecyclerViewVH {
}
