package com.elvevo.antitheftalarm.free

enum class PROTECTED_MODE { NONE, MOTION, CHARGING, PROXIMITY, HEADSET }
