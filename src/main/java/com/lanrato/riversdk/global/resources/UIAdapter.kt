package com.lanrato.riversdk.global.resources

/**
 * The UI customisation hook a game can register at "/blanco/ui".
 */
interface UIAdapter
