package com.obvador.familyphoto

/** The app's view ids under the name that screens use with findViewById. */
typealias ViewIds = R.id
