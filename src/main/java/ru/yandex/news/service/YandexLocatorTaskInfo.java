/*
 * Describes a locator lookup for the task framework. It wraps the IP, the GSM cells and the Wi-Fi
 * networks in a YandexLocatorRequest with an empty content Uri and an expiration of 1000.
 * YandexLocatorTask runs it, and no parser class is given.
 */
package ru.yandex.news.service;

import android.net.Uri;

import com.yandex.mobile.news.service.BaseParser;
import com.yandex.mobile.news.service.TaskInfo;

import java.util.List;

import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.WifiNetworks;
import ru.yandex.news.network.YandexLocatorRequest;

public class YandexLocatorTaskInfo extends TaskInfo {

    public final static int EXPIRATION_TIME = 1000;

    public YandexLocatorTaskInfo(String ip,
                                 List<GSMCells> cellsList,
                                 GSMCells currentCell,
                                 List<WifiNetworks> wifiNetworksList) {

        super(Uri.EMPTY,
              new YandexLocatorRequest(ip, cellsList, currentCell, wifiNetworksList),
              EXPIRATION_TIME);
    }

    @Override
    protected String generateUniqueKey() {
        return getApiRequest().getUrl();
    }

    @Override
    public Class<? extends BaseParser> getParserClass() {
        return null;
    }

    @Override
    public Class getTaskClass() {
        return YandexLocatorTask.class;
    }
}
