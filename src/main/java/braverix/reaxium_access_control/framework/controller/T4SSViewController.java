/*
 * Generic base that holds a context and an adapter whose types each subclass chooses. Both are
 * fixed at construction and exposed read-only through getters, along with a shared log tag.
 */
package braverix.reaxium_access_control.framework.controller;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

public abstract class T4SSViewController<CONTEXT, ADAPTER> {

    protected static final String TAG      = GGGlobalValues.TRACE_ID;
    private CONTEXT context;
    private ADAPTER adapter;

    public T4SSViewController(CONTEXT context, ADAPTER adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public CONTEXT getContext() {
        return context;
    }

    public ADAPTER getAdapter() {
        return adapter;
    }
}
