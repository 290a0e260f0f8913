package com.elvevo.antitheftalarm.free

enum class PASSCODE_TYPE { PASS_CODE, PATTERN }
