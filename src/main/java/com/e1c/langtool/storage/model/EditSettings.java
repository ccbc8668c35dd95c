package com.e1c.langtool.storage.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Where edited translations of a project go: the edit storages and the edit rules, in order.
 */
public class EditSettings
{

    /**
     * Final so getStorages always answers the same live list; StorageSettingsFile.read adds to it.
     */
    private final StorageIdList storages = new StorageIdList();

    private List<RuleSettings> rules = new ArrayList<>();

    /**
     * @return the live list of the ids of the edit storages, never {@code null}
     */
    public StorageIdList getStorages()
    {
        return storages;
    }

    /**
     * @return the live list of the edit rules in the order they are tried, never {@code null}
     */
    public List<RuleSettings> getRules()
    {
        return rules;
    }

    /**
     * Replaces the list; a list got from getRules before stays detached.
     */
    public void setRules(List<RuleSettings> rules)
    {
        this.rules = rules;
    }

    public void addRule(RuleSettings rule)
    {
        rules.add(rule);
    }
}
