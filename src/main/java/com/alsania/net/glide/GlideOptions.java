package com.alsania.net.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.d.f;
import com.bumptech.glide.h;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.l;

/**
 * Each override calls the same method on the parent and casts the result, so chained calls keep
 * the GlideOptions type. The casts hold only if the parent returns the receiver's own type.
 */
public final class GlideOptions extends f implements Cloneable {

    @Override
    public GlideOptions a(float value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions a(int value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions a(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    @Override
    public GlideOptions a(h value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions a(j value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions a(k value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions a(g value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public <Y> GlideOptions a(com.bumptech.glide.load.h<Y> option, Y value) {
        return (GlideOptions) super.a(option, value);
    }

    @Override
    public GlideOptions a(l<Bitmap> value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions a(Class<?> value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions a(boolean value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    public GlideOptions b(com.bumptech.glide.d.a_2<?> other) {
        return (GlideOptions) super.b(other);
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    public GlideOptions b(int value) {
        return (GlideOptions) super.b(value);
    }

    @Override
    public GlideOptions b(boolean value) {
        return (GlideOptions) super.b(value);
    }

    @Override
    public GlideOptions c(int value) {
        return (GlideOptions) super.c(value);
    }

    // copies through b()
    @Override
    public Object clone() throws CloneNotSupportedException {
        return b();
    }

    @Override
    public GlideOptions e() {
        return (GlideOptions) super.e();
    }

    @Override
    public GlideOptions f() {
        return (GlideOptions) super.f();
    }

    @Override
    public GlideOptions g() {
        return (GlideOptions) super.g();
    }

    @Override
    public GlideOptions h() {
        return (GlideOptions) super.h();
    }

    @Override
    public GlideOptions i() {
        return (GlideOptions) super.i();
    }

    @Override
    public GlideOptions j() {
        return (GlideOptions) super.j();
    }

    @Override
    public GlideOptions k() {
        return (GlideOptions) super.k();
    }

    @Override
    public GlideOptions l() {
        return (GlideOptions) super.l();
    }
}
