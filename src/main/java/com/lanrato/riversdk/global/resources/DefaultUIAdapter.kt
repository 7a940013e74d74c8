/*
 * Implements UIAdapter with no members, so it adds no UI customisation.
 */
package com.lanrato.riversdk.global.resources

class DefaultUIAdapter : UIAdapter
