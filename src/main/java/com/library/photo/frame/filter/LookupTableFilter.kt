package com.library.photo.frame.filter

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

typealias LookupTableFilter = GPUImageLookupFilter
