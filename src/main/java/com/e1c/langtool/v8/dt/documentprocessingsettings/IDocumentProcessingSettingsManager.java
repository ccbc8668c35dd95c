package com.e1c.langtool.v8.dt.documentprocessingsettings;

/**
 * Интерфейс менеджера настроек обработки документов.
 * Используется для получения состояния обработки и её блокировки
 * при чтении и записи документов.
 */
public interface IDocumentProcessingSettingsManager
{
	/**
	 * @return Возвращает признак включения обработки документов при чтении
	 */
	boolean isDocumentLoadProcessingEnabled();

	/**
	 * @return Признак включения обработки документов при записи
	 */
	boolean isDocumentSaveProcessingEnabled();

	/**
	 * Добавляет блокировку на обработку документов при чтении
	 */
	void lockDocumentLoadProcessing();

	/**
	 * Освобождает блокировку на обработку документов при чтении
	 */
	void unlockDocumentLoadProcessing();

	/**
	 * Добавляет блокировку на обработку документов при записи
	 */
	void lockDocumentSaveProcessing();

	/**
	 * Освобождает блокировку на обработку документов при записи
	 */
	void unlockDocumentSaveProcessing();
}
