/*
 * Declares an empty marker interface with no members.
 */
package com.calvanor.finpro.models

interface SendDTO{
}
