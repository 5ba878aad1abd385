package com.htc.lockscreen;

public final class R {
}
