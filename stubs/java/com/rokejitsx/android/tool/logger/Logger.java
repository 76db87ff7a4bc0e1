// Stand-in for the maker's logger type (com.rokejitsx.android.tool.logger.Logger); the engine only
// builds and hands out an instance.
package com.rokejitsx.android.tool.logger;

public class Logger {
}
