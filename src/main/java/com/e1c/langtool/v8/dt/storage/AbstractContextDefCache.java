/*
 * Builds a two-way table of English and Russian names for platform types and settings keys.
 * getExtraTerms first merges four Russian translation maps from MdTypesTranslationIntoRussian into
 * a HashMap and adjusts two entries. It then hands the merged map and four fixed groups of pairs
 * to one ImmutableBiMap builder. The result maps English to Russian, or Russian to English when
 * the caller asks for the inverse. Each call builds a new map, and no state is kept between calls.
 */
package com.e1c.langtool.v8.dt.storage;

import com._1c.g5.v8.dt.md.naming.MdTypesTranslationIntoRussian;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no abstract methods and no fields, so subclasses inherit getExtraTerms unchanged and
 * each call does the full build again.
 */
public abstract class AbstractContextDefCache {    

    /**
     * Gets the extra terms.
     *
     * @return the extra terms
     */
    protected Map<String, String> getExtraTerms(boolean isRuCollator) {

	// The builder only collects entries, so a duplicate key or value is not detected here but only
	// when build() is called below.
	ImmutableBiMap.Builder<String, String> extraCache = ImmutableBiMap.builder();

	// A plain HashMap is used first because later putAll calls overwrite earlier entries with the
	// same key instead of failing; the put and remove steps can then adjust entries before they
	// reach the strict builder.
	Map<String, String> extraRuCache = new HashMap<String, String>();
	// The order of these four putAll calls matters: if two source maps share a key, the map added
	// later decides the value.
	extraRuCache.putAll(MdTypesTranslationIntoRussian.topObjectTypesTranslation);
	extraRuCache.putAll(MdTypesTranslationIntoRussian.containedObjectTypesTranslation);
	extraRuCache.putAll(MdTypesTranslationIntoRussian.auxiliaryTypesTranslation);
	extraRuCache.putAll(MdTypesTranslationIntoRussian.auxiliaryCompositeTypesTranslation);

	// Removing the key here keeps that pair out of both directions of the result; if the key is
	// absent, the call does nothing.
	extraRuCache.remove("StandardTabularPart");
	// This either adds the pair or replaces whatever value the library maps gave this key, because
	// it runs after all putAll calls.
	extraRuCache.put("BalanceAndTurnovers", "ОстаткиИОбороты");
	// HashMap iteration order is unspecified, so these entries reach the builder in no fixed
	// order, but all of them come before the fixed groups appended next.
	extraCache.putAll(extraRuCache);

	// The four groups go straight into the builder and cannot overwrite anything, so a new pair
	// must be unique on both sides. For example, adding a second key whose value is "Общее" makes
	// build() fail.
	appendMdTypesTerms(extraCache);	
	appendDcsParameterTerms(extraCache);
	appendMainWindowPanelsTerms(extraCache);
	appendSettingsStorageKeyTerms(extraCache);

	//A BiMap is a map that preserves the uniqueness of its values as well as that of its keys
	BiMap<String, String> extraBiCache = extraCache.build();

	// Worked example: with isRuCollator false, get("CatalogList") yields "СправочникСписок"; with
	// true, get("СправочникСписок") yields "CatalogList".
	return isRuCollator ? extraBiCache.inverse() : extraBiCache;
    }

    /**
     * Append MdTypes terms.
     *
     * @param extraCache the extra cache
     */
    private void appendMdTypesTerms(ImmutableBiMap.Builder<String, String> extraCache) {

	// Each key joins an object kind with a suffix such as Selection, List, TabularSection or Row.
	// Because the builder rejects repeats, a pair that the library maps already contain would make
	// build() throw rather than be ignored.
	extraCache.put("InformationRegisterSelection", "РегистрСведенийВыборка");
	extraCache.put("InformationRegisterList", "РегистрСведенийСписок");
	extraCache.put("ChartOfCharacteristicTypesSelection", "ПланВидовХарактеристикВыборка");
	extraCache.put("ChartOfCharacteristicTypesList", "ПланВидовХарактеристикСписок");
	extraCache.put("ChartOfCharacteristicTypesTabularSection", "ПланВидовХарактеристикТабличнаяЧасть");
	extraCache.put("ChartOfCharacteristicTypesTabularSectionRow", "ПланВидовХарактеристикТабличнаяЧастьСтрока");
	extraCache.put("AccumulationRegisterSelection", "РегистрНакопленияВыборка");
	extraCache.put("AccumulationRegisterList", "РегистрНакопленияСписок");
	extraCache.put("ExchangePlanSelection", "ПланОбменаВыборка");
	extraCache.put("ExchangePlanList", "ПланОбменаСписок");
	extraCache.put("ExchangePlanTabularSection", "ПланОбменаТабличнаяЧасть");
	extraCache.put("ExchangePlanTabularSectionRow", "ПланОбменаТабличнаяЧастьСтрока");
	extraCache.put("BusinessProcessSelection", "БизнесПроцессВыборка");
	extraCache.put("BusinessProcessList", "БизнесПроцессСписок");
	extraCache.put("BusinessProcessRoutePointRef", "ТочкаМаршрутаБизнесПроцессаСсылка");
	extraCache.put("BusinessProcessTabularSection", "БизнесПроцессТабличнаяЧасть");
	extraCache.put("BusinessProcessTabularSectionRow", "БизнесПроцессТабличнаяЧастьСтрока");
	extraCache.put("TaskSelection", "ЗадачаВыборка");
	extraCache.put("TaskList", "ЗадачаСписок");
	extraCache.put("TaskTabularSection", "ЗадачаТабличнаяЧасть");
	extraCache.put("TaskTabularSectionRow", "ЗадачаТабличнаяЧастьСтрока");
	extraCache.put("FilterCriterionList", "КритерийОтбораСписок");
	extraCache.put("ChartOfAccountsSelection", "ПланСчетовВыборка");
	extraCache.put("ChartOfAccountsList", "ПланСчетовСписок");
	extraCache.put("ChartOfAccountsExtDimensionTypes", "ПланСчетовВидыСубконто");
	extraCache.put("ChartOfAccountsExtDimensionTypesRow", "ПланСчетовВидыСубконтоСтрока");
	extraCache.put("ChartOfAccountsTabularSection", "ПланСчетовТабличнаяЧасть");
	extraCache.put("ChartOfAccountsTabularSectionRow", "ПланСчетовТабличнаяЧастьСтрока");
	extraCache.put("AccountingRegisterSelection", "РегистрБухгалтерииВыборка");
	extraCache.put("AccountingRegisterList", "РегистрБухгалтерииСписок");
	extraCache.put("AccountingRegisterRecordSet", "РегистрБухгалтерииНаборЗаписей");
	extraCache.put("AccountingRegisterRecordKey", "РегистрБухгалтерииКлючЗаписи");
	extraCache.put("CalculationRegisterSelection", "РегистрРасчетаВыборка");
	extraCache.put("CalculationRegisterList", "РегистрРасчетаСписок");
	extraCache.put("ChartOfCalculationTypesSelection", "ПланВидовРасчетаВыборка");
	extraCache.put("ChartOfCalculationTypesList", "ПланВидовРасчетаСписок");
	extraCache.put("ChartOfCalculationTypesTabularSection", "ПланВидовРасчетаТабличнаяЧасть");
	extraCache.put("ChartOfCalculationTypesTabularSectionRow", "ПланВидовРасчетаТабличнаяЧастьСтрока");
	extraCache.put("CatalogSelection", "СправочникВыборка");
	extraCache.put("CatalogList", "СправочникСписок");
	extraCache.put("CatalogTabularSection", "СправочникТабличнаяЧасть");
	extraCache.put("CatalogTabularSectionRow", "СправочникТабличнаяЧастьСтрока");
	extraCache.put("DocumentJournalSelection", "ЖурналДокументовВыборка");
	extraCache.put("DocumentJournalList", "ЖурналДокументовСписок");
	extraCache.put("DataProcessorTabularSection", "ОбработкаТабличнаяЧасть");
	extraCache.put("DataProcessorTabularSectionRow", "ОбработкаТабличнаяЧастьСтрока");
	extraCache.put("DocumentSelection", "ДокументВыборка");
	extraCache.put("DocumentList", "ДокументСписок");
	extraCache.put("DocumentTabularSection", "ДокументТабличнаяЧасть");
	extraCache.put("DocumentTabularSectionRow", "ДокументТабличнаяЧастьСтрока");
	extraCache.put("EnumList", "ПеречислениеСписок");
    }

    /**
     * Append data composition custom settings parameter keys terms.
     *
     * @param extraCache the extra cache
     */
    private void appendDcsParameterTerms(ImmutableBiMap.Builder<String, String> extraCache) {
	    // Same rule as the other groups: a key or value repeated from any earlier source makes
	    // build() throw.
	    extraCache.put("TotalsPlacement", "РасположениеИтогов");
		extraCache.put("GroupFieldsPlacement", "РасположениеПолейГруппировки");
		extraCache.put("GroupPlacement", "РасположениеГруппировки");
		extraCache.put("AttributePlacement", "РасположениеРеквизитов");
		extraCache.put("OverallsPlacement", "РасположениеОбщихИтогов");
		extraCache.put("FieldsTitleType", "ТипЗаголовкаПолей");
		extraCache.put("RecordsCount", "КоличествоЗаписей");
		extraCache.put("TitleOutput", "ВыводитьЗаголовок");
		extraCache.put("FilterOutput", "ВыводитьОтбор");
		extraCache.put("ResourcesAutoPosition", "АвтоПозицияРесурсов");
		extraCache.put("GroupUseVariant", "ВариантИспользованияГруппировки");
    }

    /**
     * Appends main window panel names; "ActionsPanel" and "NavigationPanel" are added by the
     * settings group instead, so each panel name occurs once in the whole table.
     */
    private void appendMainWindowPanelsTerms(ImmutableBiMap.Builder<String, String> extraCache) {
	    extraCache.put("CurrentSectionFunctionsPanel", "ПанельФункцийТекущегоРаздела");
	    extraCache.put("FavoritesPanel", "ПанельИзбранного");
	    extraCache.put("HistoryPanel", "ПанельИстории");
	    extraCache.put("OpenItemsPanel", "ПанельОткрытых");
    }
    
    /**
     * Appends settings storage key names, the largest fixed group. Since it is applied last, any
     * duplicate it introduces is still caught only when build() runs in getExtraTerms.
     */
    private void appendSettingsStorageKeyTerms(ImmutableBiMap.Builder<String, String> extraCache) {
	    extraCache.put("ActionsPanel", "ПанельДействий");
	    extraCache.put("AddInSettings", "НастройкиВнешнейКомпоненты");
	    extraCache.put("AdministrationServersConnectionsParameters", "ПараметрыПодключенияСерверовАдминистрирования");
	    extraCache.put("ChartAnimations", "АнимацияДиаграмм");
	    extraCache.put("ChartColors", "ЦветаДиаграммы");
	    extraCache.put("ClientApplicationInterfaceSettings", "НастройкиИнтерфейсаКлиентскогоПриложения");
	    extraCache.put("ClientSettings", "НастройкиКлиентскогоПриложения");
	    extraCache.put("CommandInterfaceSettings", "НастройкиКомандногоИнтерфейса");
	    extraCache.put("Common", "Общее");
	    extraCache.put("ComparisonSettings", "НастройкиСравнения");
	    extraCache.put("CurrentData", "ТекущиеДанные");
	    extraCache.put("CurrentDataSettingsKey", "КлючТекущихНастроекДанных");
	    extraCache.put("CurrentUserSettings", "ТекущиеПользовательскиеНастройки");
	    extraCache.put("CurrentUserSettingsKey", "КлючТекущихПользовательскихНастроек");
	    extraCache.put("CurrentVariantKey", "КлючТекущегоВарианта");
	    extraCache.put("FormSettings", "НастройкиФормы");
	    extraCache.put("HelpSettings", "НастройкиСправки");
	    extraCache.put("HomePage", "НачальнаяСтраница");
	    extraCache.put("HomePageSettings", "НастройкиНачальнойСтраницы");
	    extraCache.put("MainSection", "ОсновнойРаздел");
	    extraCache.put("MainWindow", "ОсновноеОкно");
	    extraCache.put("MobileClientWindowSettings", "НастройкиОкнаМобильногоКлиента");
	    extraCache.put("MobilePlatformWindowSettings", "НастройкиОкнаМобильнойПлатформы");
	    extraCache.put("NavigationPanel", "ПанельНавигации");
	    extraCache.put("NotificationWindow", "ОкноОповещения");
	    extraCache.put("PrintSettings", "НастройкиПечати");
	    extraCache.put("ResultReductionWidthMobileClient", "ШиринаСжатияРезультатаМобильногоКлиента");
	    extraCache.put("ResultReductionWidthMobilePlatform", "ШиринаСжатияРезультатаМобильногойПлатформы");
	    extraCache.put("ResultReductionWidthThinClient", "ШиринаСжатияРезультатаТонкогоКлиента");
	    extraCache.put("ResultReductionWidthWebClient", "ШиринаСжатияРезультатаВебКлиента");
	    extraCache.put("ResultViewModeMobileClient", "РежимОтображенияРезультатаМобильногоКлиента");
	    extraCache.put("ResultViewModeMobilePlatform", "РежимОтображенияРезультатаМобильнойПлатформы");
	    extraCache.put("ResultViewModeThinAndWebClient", "РежимОтображенияРезультатаТонкогоКлиентаИВебКлиента");
	    extraCache.put("SectionsPanel", "ПанельРазделов");
	    extraCache.put("SpreadsheetDocumentPrintSettings", "НастройкиПечатиТабличногоДокумента");
	    extraCache.put("StateWindow", "ОкноСостояния");
	    extraCache.put("TableSearchHistory", "ИсторияПоискаТаблицы");
	    extraCache.put("TableSearchParameters", "ПараметрыПоискаТаблиц");
	    extraCache.put("Taxi", "Такси");
	    extraCache.put("ThinClientWindowSettings", "НастройкиОкнаТонкогоКлиента");
	    extraCache.put("UserWorkFavorites", "ИзбранноеРаботыПользователя");
	    extraCache.put("WebClientWindowSettings", "НастройкиОкнаВебКлиента");
	    // Last fixed pair; a new pair can be appended after it only if neither its English key nor
	    // its Russian value occurs anywhere else in the table.
	    extraCache.put("WindowOptionsKey", "КлючСохраненияПоложенияОкна");
    }    
}
