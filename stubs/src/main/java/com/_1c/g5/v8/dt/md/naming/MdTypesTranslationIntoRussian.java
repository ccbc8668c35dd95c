// Stand-in for the host IDE's API: English to Russian names of metadata object types.
package com._1c.g5.v8.dt.md.naming;

import java.util.Map;

/**
 * English to Russian names of metadata types: top objects, contained objects and the auxiliary
 * (reference, object, manager) and composite types built from them. A name appears once across
 * the four maps, on either side.
 */
@SuppressWarnings("nls")
public final class MdTypesTranslationIntoRussian
{
    public static final Map<String, String> topObjectTypesTranslation = Map.of(
        "Configuration", "Конфигурация",
        "Catalog", "Справочник",
        "Document", "Документ",
        "Enum", "Перечисление",
        "Subsystem", "Подсистема",
        "CommonModule", "ОбщийМодуль",
        "InformationRegister", "РегистрСведений",
        "AccumulationRegister", "РегистрНакопления",
        "Report", "Отчет",
        "DataProcessor", "Обработка");

    public static final Map<String, String> containedObjectTypesTranslation = Map.of(
        "Attribute", "Реквизит",
        "TabularSection", "ТабличнаяЧасть",
        "StandardTabularPart", "СтандартнаяТабличнаяЧасть",
        "StandardAttribute", "СтандартныйРеквизит",
        "Dimension", "Измерение",
        "Resource", "Ресурс",
        "EnumValue", "ЗначениеПеречисления",
        "Form", "Форма",
        "Command", "Команда",
        "Template", "Макет");

    public static final Map<String, String> auxiliaryTypesTranslation = Map.of(
        "CatalogRef", "СправочникСсылка",
        "CatalogObject", "СправочникОбъект",
        "CatalogManager", "СправочникМенеджер",
        "DocumentRef", "ДокументСсылка",
        "DocumentObject", "ДокументОбъект",
        "EnumRef", "ПеречислениеСсылка",
        "InformationRegisterRecordSet", "РегистрСведенийНаборЗаписей",
        "AccumulationRegisterRecordSet", "РегистрНакопленияНаборЗаписей");

    public static final Map<String, String> auxiliaryCompositeTypesTranslation = Map.of(
        "AnyRef", "ЛюбаяСсылка",
        "CatalogsManager", "СправочникиМенеджер",
        "DocumentsManager", "ДокументыМенеджер",
        "EnumsManager", "ПеречисленияМенеджер");

    private MdTypesTranslationIntoRussian()
    {
    }
}
