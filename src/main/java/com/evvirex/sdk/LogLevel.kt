/*
 * Verbosity levels for SDK logging, ordered from quietest to noisiest. MvLog compares levels by
 * declaration order, so a message passes when the configured level is at or above its own.
 */
package com.evvirex.sdk

enum class LogLevel { NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE }
