package com.calvanor.finpro

// this interface is to run the code after post successfully
interface SuccessPost {
    /**
     * Called once a post has succeeded, so the caller can run its follow-up work.
     */
    fun succeeded()
}
