/* Stand-in for one of the maker's native backup-engine libraries that ScanBackupActivity loads:
 * the real one can't be had, and nothing in it is called from the app, so it is empty. */
