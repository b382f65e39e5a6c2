package selfie.celeb.epic.utils.expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion file (the face landmark model) when Play did not deliver it at install.
 */
public class ExpansionDownloaderService extends DownloaderService {
}
