/*
 * Read-only tree of a menu. The menu holds a list of categories, each category has a name and its
 * products, and each product carries an id, name, price text, image and optional spec and taste
 * choices with their own prices. The flags on a product tell whether its spec or taste lists
 * apply. Every getter returns the stored object itself, so a caller that changes a returned list
 * changes this model.
 */
package misnew.collectingsilver.Model;

import java.util.List;

public class PointListModel {
    private MenuListBean menuList;

    public MenuListBean getMenuList() {
        return menuList;
    }

    /**
     * Wrapper whose only content is the category list; getClassMenuList is null when that list was
     * never set.
     */
    public static class MenuListBean {
        private List<ClassMenuListBean> classMenuList;//分类

        public List<ClassMenuListBean> getClassMenuList() {
            return classMenuList;
        }

        public static class ClassMenuListBean {
            private String className;
            private List<ClassMenuBean> classMenu;//分类下的商品

            public String getClassName() {
                return className;
            }

            public List<ClassMenuBean> getClassMenu() {
                return classMenu;
            }

            public static class ClassMenuBean {
                private String id;
                private String name;
                /**
                 * The product price is text here, while spec and taste prices below are doubles,
                 * so combining them needs a conversion; PublicClass.DoubleMul takes String
                 * arguments and can use this text directly.
                 */
                private String price;
                private String image;
                /**
                 * The flags are ints compared with the value 1, not booleans; per the comments,
                 * specsList and tasteList matter only when their flag is 1.
                 */
                private int specsFlag;//1:有规格
                private int tasteFlag;//1:有口味
                private List<SpecsListBean> specsList;
                private List<TasteListBean> tasteList;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getPrice() {
                    return price;
                }

                public String getImage() {
                    return image;
                }

                public int getSpecsFlag() {
                    return specsFlag;
                }

                public int getTasteFlag() {
                    return tasteFlag;
                }

                public List<SpecsListBean> getSpecsList() {
                    return specsList;
                }

                public List<TasteListBean> getTasteList() {
                    return tasteList;
                }

                public static class SpecsListBean {
                    private String specesId;
                    private String specesName;
                    /**
                     * The price of this spec choice as a double; with tastes it goes into the cart
                     * line's unit price, as the ShoppingCart.unitPrice comment describes.
                     */
                    private double price;

                    public String getSpecesId() {
                        return specesId;
                    }

                    public String getSpecesName() {
                        return specesName;
                    }

                    public double getPrice() {
                        return price;
                    }
                }

                public static class TasteListBean {
                    private String tasteId;
                    private String tasteName;
                    private double price;

                    public String getTasteId() {
                        return tasteId;
                    }

                    public String getTasteName() {
                        return tasteName;
                    }

                    public double getPrice() {
                        return price;
                    }
                }
            }
        }
    }
}
