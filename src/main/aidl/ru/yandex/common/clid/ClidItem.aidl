package ru.yandex.common.clid;

parcelable ClidItem;
