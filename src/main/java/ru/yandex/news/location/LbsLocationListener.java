package ru.yandex.news.location;

import java.util.List;

import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.WifiNetworks;

public interface LbsLocationListener {

	/**
	 * Вызывается при смене сети
	 * 
	 * @param gsmCellsArr
	 *            - информация по соседним БС
	 * @param gsmCell
	 *            - информация по текущей БС
	 * @param wifiNetworksArr
	 *            - информация по wifi сетям
	 */

	public void onLocationChange(List<GSMCells> gsmCellsArr, GSMCells gsmCell,
			List<WifiNetworks> wifiNetworksArr);

}
