/*
 * Sorts Contact objects by call count, highest first, and breaks ties by each contact's select
 * type in an order chosen by the selectType passed to the constructor.
 */
package com.galrivio.softphone.util;

import com.galrivio.softphone.contact.model.Contact;

import java.util.Comparator;

/**
 * 排序
 */
public class ContactComparator implements Comparator
{
    private int selectType;


    public ContactComparator(int selectType)
    {
        super();
        this.selectType = selectType;
    }

    @Override
    public int compare(Object leftObj, Object rightObj)
    {
        Contact left = (Contact) leftObj;
        Contact right = (Contact) rightObj;
        int leftCallCount = left.getCallCount();
        int rightCallCount = right.getCallCount();
        int leftSelectType = left.getSelectType();// 选中排序
        int rightSelectType = right.getSelectType();
        if (leftCallCount - rightCallCount > 0)
        {
            return -1;
        }
        else if (leftCallCount - rightCallCount < 0)
        {
            return 1;
        }
        else
        {
            // In mode 2, ties sort by select type descending, so 2 comes before 1, which comes
            // before 0.
            if (selectType == 2)
            {
                return rightSelectType - leftSelectType;// 选中排序
            }
            else
            { // 其它的
                // Other modes put 1 before 2 and both before 0. Left 2 against right 1 returns 1,
                // left 1 against right 0 returns -1, and left 2 against right 0 returns -2.
                if (leftSelectType > rightSelectType)
                {// 选中排序
                    if (leftSelectType == 2 && rightSelectType == 1)
                    {
                        return leftSelectType - rightSelectType;
                    }
                    return rightSelectType - leftSelectType;// 选中排序
                }
                else if (leftSelectType < rightSelectType)
                {// 选中排序
                    if (rightSelectType == 2 && leftSelectType == 1)
                    {
                        return leftSelectType - rightSelectType;
                    }
                    return rightSelectType - leftSelectType;// 选中排序
                }
            }
        }
        return 0;
    }
}
