package com.htc.lockscreen.ctrl;

// synthetic class
 class EventCtrl$1 {
}
