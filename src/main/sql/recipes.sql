-- Seed for assets/databases/recipes.db, read by RecipeContentProvider (SQLiteAssetHelper, version 1).
-- Build: sqlite3 src/main/assets/databases/recipes.db < src/main/sql/recipes.sql
PRAGMA user_version = 1;

CREATE TABLE recipes (
    _id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    description TEXT,
    photo TEXT,
    prep_time TEXT
);
CREATE TABLE recipe_notes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    recipe_id INTEGER NOT NULL REFERENCES recipes(_id),
    text TEXT
);
CREATE TABLE recipe_ingredients (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    recipe_id INTEGER NOT NULL REFERENCES recipes(_id),
    amount TEXT,
    description TEXT
);
CREATE TABLE recipe_instructions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    recipe_id INTEGER NOT NULL REFERENCES recipes(_id),
    num INTEGER,
    description TEXT,
    photo TEXT
);

INSERT INTO recipes (_id, title, description, photo, prep_time) VALUES
    (1, 'Pancakes', 'Soft breakfast pancakes.', 'pancakes.jpg', '20 min'),
    (2, 'Tomato soup', 'A quick soup from ripe tomatoes.', 'tomato_soup.jpg', '30 min');

INSERT INTO recipe_notes (recipe_id, text) VALUES
    (1, 'Rest the batter for 5 minutes.');

INSERT INTO recipe_ingredients (recipe_id, amount, description) VALUES
    (1, '200 g', 'flour'),
    (1, '300 ml', 'milk'),
    (1, '2', 'eggs'),
    (2, '1 kg', 'tomatoes'),
    (2, '1', 'onion'),
    (2, '500 ml', 'vegetable stock');

INSERT INTO recipe_instructions (recipe_id, num, description, photo) VALUES
    (1, 1, 'Whisk flour, milk and eggs into a smooth batter.', NULL),
    (1, 2, 'Cook ladlefuls in a hot oiled pan, 1-2 minutes a side.', 'pancakes_step2.jpg'),
    (2, 1, 'Soften the chopped onion in a pot.', NULL),
    (2, 2, 'Add tomatoes and stock, simmer 20 minutes, then blend.', NULL);
