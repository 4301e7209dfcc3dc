package ru.yandex.common.clid;

import ru.yandex.common.clid.ClidItem;

interface IClidService {
    List<ClidItem> getClids();
}
