/*
 * Stub: Picasso under its shrunk name, handing on to com.squareup.picasso: t.a(context).a(url).a(view)
 * is Picasso.with(context).load(url).into(view).
 */
package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {

    private final Picasso picasso;
    private RequestCreator request;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public t a(String path) {
        request = picasso.load(path);
        return this;
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
