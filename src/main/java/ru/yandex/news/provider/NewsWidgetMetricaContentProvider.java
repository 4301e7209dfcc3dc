package ru.yandex.news.provider;

import com.yandex.metrica.MetricaContentProvider;

/**
 * Empty metrica content provider.
 */
public class NewsWidgetMetricaContentProvider extends MetricaContentProvider {
}
