/*
 * Orders file entries with folders (menu file type 1) before all other entries. Within each group,
 * names sort in reverse of String.compareTo order.
 */
package com.jalvora.histor.filesmodel;

import com.jalvora.histor.bean.HSFileItemForOperation;

import java.util.Comparator;

public class HSFileComparatorByName implements Comparator<HSFileItemForOperation>{
    @Override
    public int compare(HSFileItemForOperation o1, HSFileItemForOperation o2) {
        String name1 = o1.getFileItem().getFileName();
        String name2 = o2.getFileItem().getFileName();
        // The comparison is case-sensitive, and negating it puts "b" before "a".
        int nameOrder = name1.compareTo(name2);
        int ret = 0;
        if (o1.getFileItem().getMenuFileType()== 1) {
            if (o2.getFileItem().getMenuFileType()==1) {
                //两个都是文件夹
                ret = nameOrder * -1;
            } else {
                ret = -1;
            }
        }else {
            if (o2.getFileItem().getMenuFileType()==1) {
                ret = 1;
            } else {
                //两个都是普通文件
                ret = nameOrder * -1;
            }
        }
        return ret;
    }
}
