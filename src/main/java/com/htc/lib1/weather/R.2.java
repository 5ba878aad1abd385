package com.htc.lib1.weather;

public final class R {
}
