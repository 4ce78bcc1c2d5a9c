package imageloading

import com.bumptech.glide.request.RequestOptions

typealias ImageLoadOptions = RequestOptions
